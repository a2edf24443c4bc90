/*
 * Deferred command that captures the action context, filter and head info when created, then
 * stashes the submodule selection through SubmoduleStashAction when runCommand executes.
 */
package norterex;

class ScheduledFileOperation extends Command {
	final ActionContext source;
	final SelectionFilter filter;
	final HeadInfo entry;

	ScheduledFileOperation(ActionContext source, SelectionFilter filter, final HeadInfo entry) {
		this.source = source;
		this.filter = filter;
		this.entry = entry;
	}

	@Override
	protected void runCommand() {
		SubmoduleStashAction.stashSubmoduleSelection(this.source.getDialogHost(), this.source.getAppContext(), this.filter, this.entry);
	}
}
