/*
 * Lets the prompt controller read the commit dialog's editor text and replace it, by passing both
 * calls to the dialog host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AiMessageAccessor implements CommitHandler {

	final CommitDialogHost host;

	AiMessageAccessor(AiCommitDialogPanel panel, CommitDialogHost host) {
		this.host = host;
	}

	@Override
	public @NotNull EditorText getCurrentMessage() {
		return host.getEditor();
	}

	@Override
	public void setMessage(
			@NotNull EditorText message,
			boolean appendNewline) {
		host.setEditor(message);
	}
}
