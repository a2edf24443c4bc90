/*
 * Asks for the text of a review comment. forAdd, forEdit and forReply create the three variants,
 * which differ only in settings key, title and OK label. Call setText before the contents are
 * created, because createContents copies the text into the panel once. On OK, okPressed copies the
 * panel text back, so getText returns the entered comment; otherwise it keeps the initial text.
 * validateInput keeps OK disabled while the text is blank.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the text of a review comment to add, edit or reply with.
 */
public final class CommentDialog extends SubmoduleDialog implements CommentModel {
    private TextPanel commentPanel;
    @NotNull
    private String text = "";

    private CommentDialog(@NotNull String key, @NotNull String title, @NotNull String okText, @NotNull Path repository,
                          @NotNull UiContext context) {
        // The subtitle names the repository by its last path segment only.
        super(268437616, key, title, "Repository " + repository.getFileName(), context);
        setTitle(title);
        getOkAction().setText(okText);
        // The same key that identifies the variant is used to restore its stored bounds.
        restoreBounds(key, 400, null);
    }

    @NotNull
    public static CommentDialog forAdd(@NotNull Path repository, @NotNull UiContext context) {
        return new CommentDialog("reviewCommentAdd", "Add Review Comment", "Add", repository, context);
    }

    @NotNull
    public static CommentDialog forEdit(@NotNull Path repository, @NotNull UiContext context) {
        return new CommentDialog("reviewCommentEdit", "Edit Review Comment", "Save", repository, context);
    }

    @NotNull
    public static CommentDialog forReply(@NotNull Path repository, @NotNull UiContext context) {
        return new CommentDialog("reviewCommentReply", "Reply to Review Comment", "Reply", repository, context);
    }

    /** The text the comment field starts with. */
    public void setText(@Nullable String text) {
        // A null argument is stored as an empty string, so getText never returns null.
        this.text = text != null ? text : "";
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        final Composite composite = CompositeFactory.createComposite(parent);
        commentPanel = new TextPanel("Comment", true, 150, 40, composite);
        commentPanel.setText(text);
        commentPanel.addListener(inputListener);
        final DialogBuilder builder = DialogBuilder.forComposite(composite);
        builder.addLabel(commentPanel.getLabel(), Alignment.BEGIN);
        builder.nextRow();
        builder.addFill(commentPanel.getControl());
        return composite;
    }

    @Override
    protected void focusOrDefault() {
        commentPanel.setFocus();
    }

    @Override
    protected void validateInput() {
        super.validateInput();
        // The null checks let this run before createContents has made the panel or before the OK
        // button exists.
        if (commentPanel != null && getOkButton() != null) {
            // Whitespace-only text counts as empty, so OK stays disabled for "  ".
            getOkButton().setEnabled(!commentPanel.getText().isBlank());
        }
    }

    @Override
    protected void okPressed() {
        // The text is copied before super.okPressed, so getText returns the entered text
        // afterwards.
        text = commentPanel.getText();
        super.okPressed();
    }
}
