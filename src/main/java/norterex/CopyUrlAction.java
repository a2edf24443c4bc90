/*
 * Menu command that copies the URL given at construction to the clipboard when run.
 */
package norterex;

class CopyUrlAction extends Command {
  final String url;

  CopyUrlAction(GitLabLinkHandler linkHandler, String title, String url) {
    super(title);
    this.url = url;
  }

  @Override
  protected void run() {
    UiThread.copyToClipboard(this.url);
  }
}
