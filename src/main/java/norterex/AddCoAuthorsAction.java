package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a "Co-authored-by" line to the squash message for each author of the squashed commits but the chosen one.
 */
final class AddCoAuthorsAction extends Command {
	@NotNull
	private final SquashDialog dialog;

	AddCoAuthorsAction(@NotNull SquashDialog dialog, @NotNull String label) {
		super(label);
		this.dialog = dialog;
	}

	@Override
	protected void execute() {
		final LabelColumnBase authors = dialog.authorshipPanel;
		if (authors == null || !(authors.getSelection() instanceof PersonIdent chosen)) {
			return;
		}
		final List coAuthors = dialog.collectCoAuthors(chosen, authors.getItems());
		dialog.messagePanel.setMessage(dialog.mergeCoAuthors(dialog.messagePanel.getText(), coAuthors));
	}
}
