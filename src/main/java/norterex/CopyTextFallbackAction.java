package norterex;

class CopyTextFallbackAction extends Command
{
	final String text;

	CopyTextFallbackAction(OpenInBrowserSubmenu submenu, String string, String string2)
	{
		super(string);
		this.text = string2;
	}

	@Override
	protected void run()
	{
		BrowserLauncher.openUrl(this.text);
	}
}
