/*
 * Menu command that treats its stored text as a URL and opens it in the browser when run.
 */
package norterex;

class CopyTextFallbackAction extends Command
{
	final String text;

	CopyTextFallbackAction(OpenInBrowserSubmenu submenu, String label, String text)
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
