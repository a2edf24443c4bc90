/*
 * Command that writes the editable compare side to disk and tracks whether it has unsaved edits.
 * setTarget records the text model, file and separator source and takes a snapshot of the current
 * text. isUnmodified compares the live text with that snapshot. save converts every line break to
 * the side's separator, writes UTF-8 bytes, then refreshes the snapshot and the dialog title. On
 * failure it shows an error and returns false, so callers skip their follow-up step.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves the editable side of a file compare into its file, with the line separators of that side.
 */
final class SaveCommand extends Command {
    @NotNull
    private final AbstractCompareDialog dialog;
    @NotNull
    private final UiContext uiContext;

    @Nullable
    private TextModel textModel;
    @Nullable
    private EditableFile file;
    @Nullable
    private LineSeparatorProvider separators;
    /**
     * Text as last saved or set, compared with the model to detect edits.
     */
    @NotNull
    private String savedText = "";
    /**
     * True only while a write runs; the finally block resets it even when writing fails.
     */
    private boolean saving;

    SaveCommand(@NotNull AbstractCompareDialog dialog, @NotNull UiContext uiContext) {
        super(Translations.translate("Save"));
        this.dialog = dialog;
        this.uiContext = uiContext;
    }

    /** The text to save and where to; all null when no side can be saved. */
    public void setTarget(@Nullable TextModel textModel, @Nullable AnnotationModel annotationModel, @Nullable EditableFile file, @Nullable LineSeparatorProvider separators) {
        this.textModel = textModel;
        this.file = file;
        this.separators = separators;
        savedText = textModel != null ? textModel.getText() : "";
    }

    public boolean isUnmodified() {
        return textModel == null || file == null || textModel.getText().equals(savedText);
    }

    public boolean isSaving() {
        return saving;
    }

    /** Asks whether the changes are to be saved first. */
    public boolean askSave() {
        return Dialogs.confirm("sgCompareSaveChanges", dialog.getTitle(), Translations.translate("Do you want to save the changes?"), null, Translations.translate("Save"), true, uiContext);
    }

    /** Saves, and runs the runnable when that succeeded. */
    public void saveThen(@NotNull Runnable runnable) {
        if (save()) {
            runnable.run();
        }
    }

    @Override
    protected void execute() {
        if (save()) {
            dialog.refresh();
        }
    }

    private boolean save() {
        if (textModel == null || file == null) {
            // Nothing to save counts as success, so saveThen still runs its runnable.
            return true;
        }
        final String text = textModel.getText();
        final String separator = separators != null ? separators.getSeparator() : null;
        saving = true;
        try {
            // Example: with separator \r\n, the text "a\nb\r\nc" becomes "a\r\nb\r\nc". The
            // alternation lists \r\n first, so a CRLF pair is replaced once, not twice.
            Files.write(file.getPath(), (separator != null ? text.replaceAll("\r\n|\r|\n", separator) : text).getBytes(StandardCharsets.UTF_8));
            savedText = text;
            dialog.updateTitle(false);
            return true;
        } catch (IOException ex) {
            Dialogs.showError("sgCompareFileSave", dialog.getTitle(), Translations.translate("The file could not be saved."), ex.getMessage(), false, uiContext);
            return false;
        } finally {
            saving = false;
        }
    }
}
