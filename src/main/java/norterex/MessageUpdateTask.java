/*
 * Background task that stores an edited message on one rebase row. It then gives that single row
 * to the parent action's table and recomputes which rows share a subject, since the new message
 * can change those groups.
 */
package norterex;

import java.util.Collections;
import java.util.List;

class MessageUpdateTask extends BackgroundTask {
	final RebaseRow commit;
	final MessageEditor editor;
	final RebaseEditMessageAction parent;

	MessageUpdateTask(RebaseEditMessageAction parentAction, RebaseRow commit, MessageEditor editor) {
		this.parent = parentAction;
		this.commit = commit;
		this.editor = editor;
	}

	@Override
	protected void execute() {
		this.commit.setMessage(this.editor.getMessage());
		List selection = Collections.singletonList(this.commit);
		this.parent.control.setItems(selection, selection);
		this.parent.rebaseEditor.refreshSquashable(this.parent.control);
	}
}
