/*
 * A menu command titled with the translated "File Names" that, when run, opens an information
 * dialog showing the full left and right file names of a compare.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the full names of the two files a compare shows.
 */
final class FileNamesCommand extends Command {
    @NotNull
    private final String leftName;
    @NotNull
    private final String rightName;
    @NotNull
    private final UiContext uiContext;

    FileNamesCommand(@NotNull CompareView view, @NotNull String leftName, @NotNull String rightName, @NotNull UiContext uiContext) {
        super(Translations.translate("File Names"));
        this.leftName = leftName;
        this.rightName = rightName;
        this.uiContext = uiContext;
    }

    @Override
    protected void execute() {
        // The message has two lines, "Left: <leftName>" and "Right: <rightName>", with each prefix
        // translated, so long names that a compare header shortens can be read in full.
        Dialogs.showInformation("sgCompareFileNames", Translations.translate("File Names"),
                                Translations.translate("Left") + ": " + leftName + "\n" + Translations.translate("Right") + ": " + rightName,
                                null, false, uiContext);
    }
}
