package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message input of a dialog that writes a commit.
 */
class CommitMessagePanel extends CommitMessageInput {
	@NotNull
	static CommitMessagePanel create(@Nullable String message, @NotNull Model model, @NotNull DiffCache diffCache, @NotNull UiContext uiContext) {
		return new CommitMessagePanel(message, diffCache, uiContext);
	}

	CommitMessagePanel(@Nullable String message, @NotNull DiffCache diffCache, @NotNull UiContext uiContext) {
		super("Commit Message", false, diffCache, message, null, CommitFormat.DEFAULT, true, Collections.emptyList(), uiContext);
	}

	/** Lets the dialog check its input whenever the message changes and gives the message the first focus. */
	void bind(@NotNull SubmoduleDialog dialog) {
		addListener(dialog.changeListener);
		setFocus();
	}

	void setMessage(@NotNull EditorText message) {
		setMessage(message.getText());
	}

	void addChangeListener(@NotNull EditorListener listener) {
		addListener(listener);
	}

	@NotNull
	String getText() {
		final String message = getMessage();
		return message != null ? message : "";
	}
}
