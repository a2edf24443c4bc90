package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a link with the opener of the view it was found in.
 */
final class OpenLinkCommand extends Command {
    private final LinkOpener opener;
    private final String url;

    OpenLinkCommand(@NotNull LinkOpener opener, @NotNull String url) {
        super(Translations.translate("Open Link"));
        this.opener = opener;
        this.url = url;
    }

    @Override
    protected void execute() {
        opener.open(url);
    }
}
