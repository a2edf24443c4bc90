/*
 * Opens the discover dialog for a window type and acts on how it closed. Close code 4 opens the
 * main-window preferences page. Close code 2 with a changed type adds a repository window of the
 * chosen type. DiscoverDialog stores the picked style in its package-visible type field before
 * closing, which is why the callback reads dialog.type.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class DiscoverAction extends Command {
    private final WindowType type;
    private final PreferencesLauncher preferencesLauncher;
    private final Supplier pathSupplier;
    private final RepositoryAdder repositoryAdder;
    private final RepositoryOpener fallbackOpener;

    private final UiContext context;

    public DiscoverAction(@NotNull WindowType type,
                          @NotNull RepositoryAdder repositoryAdder,
                          @NotNull RepositoryOpener fallbackOpener,
                          @NotNull PreferencesLauncher preferencesLauncher,
                          @NotNull UiContext context,
                          @NotNull Supplier pathSupplier
    ) {
        super("Discover");
        this.type = type;
        this.preferencesLauncher = preferencesLauncher;
        this.pathSupplier = pathSupplier;
        this.repositoryAdder = repositoryAdder;
        this.fallbackOpener = fallbackOpener;

        this.context = context;
    }

    @Override
    protected void execute() {
        final DiscoverDialog dialog = new DiscoverDialog(type, context);
        dialog.open(code -> {
            // Any other code, such as -1 from Cancel, does nothing. Picking the same type as
            // before (code 2 with an unchanged type) also does nothing.
            if (code == 4) {
                preferencesLauncher.open(PreferencesDialog.MAIN_WINDOW_PAGE, context);
            } else if (code == 2 && dialog.type != type) {
                // The supplier is raw, so its value is cast. A null path means there is nothing to
                // add from, so the chosen type is loaded through the fallback opener instead.
                final Path path = (Path) pathSupplier.get();
                if (path != null) {
                    repositoryAdder.addFromPath(path, dialog.type, null);
                } else {
                    fallbackOpener.loadGroup(dialog.type, false);
                }
            }
        });
    }
}
