/*
 * Command labelled by describeRemove; running it passes its entry, model and environment to a new
 * RemoveNoteActions.remove.
 */
package norterex;

class RemoveNoteAction extends Command {
	final NoteEntry note;
	final Model commit;
	final ActionEnvironment context;

	RemoveNoteAction(String text, NoteEntry note, Model commit, ActionEnvironment context) {
		super(text);
		this.note = note;
		this.commit = commit;
		this.context = context;
	}

	@Override
	protected void run() {
		new RemoveNoteActions().remove(note, commit, context);
	}
}
