package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The conflict solver tool and whether the resolve dialog follows an external one.
 */
public final class ConflictSettings extends ToolSettings {
    public ConflictSettings(@NotNull SettingsStore store) {
        super(store);
    }

    @NotNull
    @Override
    public String getTitle() {
        return Translations.translate("Conflict Solver");
    }

    public boolean isShowResolveDialog() {
        return store.getBoolean("showResolveDialog", false);
    }

    public void setShowResolveDialog(boolean showResolveDialog) {
        store.setBoolean("showResolveDialog", showResolveDialog);
    }
}
