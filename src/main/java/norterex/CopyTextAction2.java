/*
 * Menu command that treats its stored text as a URL and opens it in the browser when run.
 */
package norterex;

class CopyTextAction2 extends Command
{
	final String text;

	CopyTextAction2(OpenInBrowserSubmenu submenu, String label, String text)
	{
		super(label);
		this.text = text;
	}

	@Override
	protected void run()
	{
		BrowserLauncher.openUrl(this.text);
	}
}
