/*
 * Shows an information dialog with the product name, display version and build number, and adds a
 * "Revision" detail line only when the build reports a revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The About dialog: product name, version and build.
 */
public final class AboutDialog {
    public void open(@NotNull UiContext uiContext) {
        final BuildInfo2 build = BuildInfo2.getInstance();
        final String message = ProductInfo.getProductName() + " " + build.getDisplayVersion() + " (build " + build.getBuildNumber() + ")";
        final String revision = build.getRevision();
        Dialogs.showInformation("about", AboutTexts.getTitle(), message, revision != null ? "Revision " + revision : null, false, uiContext);
    }
}
