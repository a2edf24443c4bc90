package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The "Check for Updates" command: opens the download page and remembers that this build was checked.
 */
public final class UpdateCheckAction {
    private static final String DOWNLOAD_URL = "https://www.product.example/download/";

    private UpdateCheckAction() {
    }

    @NotNull
    public static Command create(@NotNull UpdateCheck updateCheck, @NotNull UiContext uiContext) {
        return new Command(UpdateTexts.getCheckForUpdatesLabel()) {
            @Override
            protected void execute() {
                if (BrowserLauncher.open(DOWNLOAD_URL)) {
                    updateCheck.markChecked(BuildInfo2.getInstance());
                }
            }
        };
    }
}
