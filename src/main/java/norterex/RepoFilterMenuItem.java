/*
 * Checkable menu command whose initial checked and enabled states are fixed at construction.
 * Activating it runs its action and then refreshes, so the refresh sees the state the action just
 * changed.
 */
package norterex;

class RepoFilterMenuItem extends Command {
	final Runnable action;
	final boolean checked;
	final boolean enabled;
	final Refreshable refresher;

	RepoFilterMenuItem(
			String name,
			boolean checked,
			boolean enabled,
			Runnable runnable,
			Refreshable refreshable
	) {
		super(name);
		this.checked = checked;
		this.enabled = enabled;
		this.action = runnable;
		this.refresher = refreshable;

		this.setCheckable(true);
		this.setChecked(checked);
		this.setEnabled(enabled);
	}

	@Override
	protected void onAction() {
		action.run();
		refresher.refresh();
	}
}
