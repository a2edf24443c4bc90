/*
 * Menu entry that runs the controller's updateView, exactly as the toolbar button does.
 */
package norterex;

class RefreshAction extends Command {
	final HostingProviderMenu menu;

	RefreshAction(HostingProviderMenu menu, String title) {
		super(title);
		this.menu = menu;
	}

	@Override
	protected void execute() {
		this.menu.controller.updateView();
	}
}
