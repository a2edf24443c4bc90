package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commands of the application menu.
 */
public final class MenuActions {
    private static final String DOCUMENTATION_URL = "https://www.product.example/documentation/";

    private MenuActions() {
    }

    /** The command that opens the online documentation. */
    @NotNull
    public static Command create(@NotNull UiContext uiContext) {
        return new Command("Online Documentation") {
            @Override
            protected void execute() {
                BrowserLauncher.open(DOCUMENTATION_URL);
            }
        };
    }
}
