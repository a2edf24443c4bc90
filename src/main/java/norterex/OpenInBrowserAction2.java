/*
 * Menu command that opens the URL given at construction in the browser when run.
 */
package norterex;

class OpenInBrowserAction2 extends Command {
  final String url;

  OpenInBrowserAction2(GitLabLinkHandler linkHandler, String title, String url) {
    super(title);
    this.url = url;
  }

  @Override
  protected void run() {
    Browser.open(this.url);
  }
}
