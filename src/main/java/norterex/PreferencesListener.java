package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the selected repositories of the working tree window anew when the preferences change what is shown of them.
 */
final class PreferencesListener implements SettingsListener {
    @NotNull
    private final FrameSelectionProvider selection;

    PreferencesListener(@NotNull ActionSettings refreshSettings, @NotNull FrameSelectionProvider selection, @NotNull RefreshManager refreshManager) {
        this.selection = selection;
    }

    @Override
    public void event(@NotNull Set keys) {
        for (FileStatus repository : selection.getSelectedRepositories()) {
            if (repository.isAvailable()) {
                FileRefresher.refresh(repository.getPath(), AccessMode.STATUS);
            }
        }
    }
}
