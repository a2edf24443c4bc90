/*
 * Submenu command that asks the owning action's provider model to pass the host's selected item to
 * its callback.
 */
package norterex;

class SelectProviderAction extends Command
{
	final OpenInBrowserSubmenu owner;

	SelectProviderAction(OpenInBrowserSubmenu submenu, String string)
	{
		super(string);
		this.owner = submenu;
	}

	@Override
	protected void run()
	{
		this.owner.action.providerModel.updateView();
	}
}
