package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the submenu of the log's context menu that opens the submodules of the repository of the selected commits.
 */
final class SubMenuBuilder {
    @NotNull
    private final RepoListener.Repositories repositories;
    @NotNull
    private final ActionEnvironment actionEnvironment;
    @NotNull
    private final Preferences preferences;

    SubMenuBuilder(@NotNull ModelView modelView, @NotNull RepoListener.Repositories repositories, @NotNull ActionEnvironment actionEnvironment,
                   @NotNull Preferences preferences) {
        this.repositories = repositories;
        this.actionEnvironment = actionEnvironment;
        this.preferences = preferences;
    }

    void fill(@NotNull Set commitIds, @NotNull Model model, @NotNull MenuBuilder menu) {
        if (commitIds.isEmpty() || model.getSubmodules().getEntries().isEmpty()) {
            return;
        }
        final boolean showLog = preferences.getBoolean("submodule.openLog", true);
        final MenuBuilder submenu = menu.addSubMenu("Submodules");
        for (Submodule submodule : model.getSubmodules().getEntries()) {
            final Path directory = FileUtils.resolvePath(model.getPath(), submodule.getPath());
            submenu.addItem(new AbstractMenuAction("Open " + submodule.getPath()) {
                @Override
                protected void onConfirm() {
                    repositories.refresh(directory);
                    actionEnvironment.getAppContext().getWindowManager().openRepository(directory.toString(), showLog);
                }
            });
        }
    }

    /** The items are built anew for each menu; nothing is kept that needs releasing. */
    void dispose() {
    }
}
