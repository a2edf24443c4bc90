/*
 * Task handed to the remove confirmation; it passes a RemoveNoteOperation built from this task's
 * model and entry to the environment's runner.
 */
package norterex;

class RemoveNoteTask extends BackgroundTask {
    final ActionEnvironment context;
    final Model commit;
    final NoteEntry note;

    RemoveNoteTask(RemoveNoteActions actions, ActionEnvironment context, Model commit, NoteEntry note) {
        this.context = context;
        this.commit = commit;
        this.note = note;
    }

    @Override
    protected void run() {
        context.getRunner().run(
                new RemoveNoteOperation(this),
                new TaskOptions("Remove Note"));
    }
}
