package norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class DiscoverAction extends Command {
    private final WindowType panelKind;
    private final PreferencesLauncher windowManager;
    private final Supplier pathSupplier;
    private final RepositoryAdder pathOpener;
    private final RepositoryOpener fallbackOpener;

    private final UiContext context;

    public DiscoverAction(@NotNull WindowType panelKind,
                          @NotNull RepositoryAdder pathOpener,
                          @NotNull RepositoryOpener fallbackOpener,
                          @NotNull PreferencesLauncher windowManager,
                          @NotNull UiContext context,
                          @NotNull Supplier pathSupplier
    ) {
        super("Discover");
        this.panelKind = panelKind;
        this.windowManager = windowManager;
        this.pathSupplier = pathSupplier;
        this.pathOpener = pathOpener;
        this.fallbackOpener = fallbackOpener;

        this.context = context;
    }

    @Override
    protected void execute() {
        final DiscoverDialog dialog = new DiscoverDialog(panelKind, context);
        dialog.open(code -> {
            if (code == 4) {
                windowManager.open(PreferencesDialog.MAIN_WINDOW_PAGE, context);
            } else if (code == 2 && dialog.repository != panelKind) {
                final Path path = (Path) pathSupplier.get();
                if (path != null) {
                    pathOpener.addFromPath(path, dialog.repository, null);
                } else {
                    fallbackOpener.loadGroup(dialog.repository, false);
                }
            }
        });
    }
}
