package norterex;

class CopyTextAction2 extends Command
{
	final String text;

	CopyTextAction2(OpenInBrowserSubmenu submenu, String string, String string2)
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
