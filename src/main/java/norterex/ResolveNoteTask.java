/*
 * Task handed to the resolve confirmation; it passes a ResolveNoteOperation for this task's model
 * and entry to the environment's runner.
 */
package norterex;

class ResolveNoteTask extends BackgroundTask {
	final ActionEnvironment context;
	final Model commit;
	final NoteEntry note;

	ResolveNoteTask(ResolveNoteActions actions, ActionEnvironment context, Model commit, NoteEntry note) {
		this.context = context;
		this.commit = commit;
		this.note = note;
	}

	@Override
	protected void run() {
		context.getRunner().run(
				new ResolveNoteOperation(this),
				new TaskOptions("Remove Note"));
	}
}
