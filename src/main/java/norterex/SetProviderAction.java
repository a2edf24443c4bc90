/*
 * Submenu command holding a ServiceContext; running it opens the provider model's provider dialog
 * for that context, the same dialog OpenInBrowserAction.run shows for ambiguous choices.
 */
package norterex;

class SetProviderAction extends Command
{
	final ServiceContext provider;
	final OpenInBrowserSubmenu owner;

	SetProviderAction(OpenInBrowserSubmenu submenu, String string, ServiceContext repository)
	{
		super(string);
		this.owner = submenu;
		this.provider = repository;
	}

	@Override
	protected void run()
	{
		this.owner.action.providerModel.showProviderDialog(this.provider);
	}
}
