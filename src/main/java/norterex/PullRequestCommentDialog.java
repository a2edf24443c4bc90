/*
 * Dialog collecting an optional free-text comment. The text is copied out of the panel in
 * okPressed, so getComment returns null until the dialog is confirmed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class PullRequestCommentDialog extends SubmoduleDialog {
	private TextPanel commentPanel;
	private String comment;

	public PullRequestCommentDialog(@NotNull String key, String title, String description, String commentLabel, String commentsText, @NotNull DialogParent anchor, String helpPage, @NotNull UiContext context) {
		super(268437616, key, description, commentLabel, context);
		this.setTitle(title);
		this.getOkAction().setText(commentsText);
		this.restoreBounds(helpPage, 400, anchor);
	}

	@Override
	@NotNull
	protected Control createContents(@NotNull Composite parent) {
		Composite composite = CompositeFactory.createComposite(parent);
		this.commentPanel = new TextPanel("Comment", true, 150, 40, composite);
		// Edits in the panel go to the superclass's input listener.
		this.commentPanel.addListener(this.inputListener);
		DialogBuilder builder = DialogBuilder.forComposite(composite);
		builder.addLabel(this.commentPanel.getLabel(), Alignment.BEGIN);
		builder.nextRow();
		builder.addFill(this.commentPanel.getControl());

		return composite;
	}

	@Override
	protected void okPressed() {
		// Captured before super.okPressed, while the panel's widget still exists.
		this.comment = this.commentPanel.getText();
		super.okPressed();
	}

	public String getComment() {
		return this.comment;
	}
}
