/*
 * Menu entry that asks the controller to show its provider dialog for the context captured when
 * the menu was built.
 */
package norterex;

class ReconfigureAction2 extends Command {
	final ServiceContext serviceContext;
	final HostingProviderMenu menu;

	ReconfigureAction2(HostingProviderMenu menu, String title, ServiceContext serviceContext) {
		super(title);
		this.menu = menu;
		this.serviceContext = serviceContext;
	}

	@Override
	protected void execute() {
		this.menu.controller.showProviderDialog(this.serviceContext);
	}
}
