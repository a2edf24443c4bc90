/*
 * Background task that opens the given URL in the browser when it runs.
 */
package norterex;

class OpenUrlTask extends BackgroundTask {
	final String url;

	OpenUrlTask(String url) {
		this.url = url;
	}

	@Override
	protected void execute() {
		Browser.open(url);
	}
}
