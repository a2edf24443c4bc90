/*
 * Handles the token-page link in the GitLab settings panel. It builds the URL from the server
 * address currently typed into the panel, then opens or offers that URL, or explains that the
 * server URL must be entered first.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabLinkHandler implements LinkActivationHandler {
  final GitLabSettingsPanel linkHandlerPanel;

  GitLabLinkHandler(GitLabSettingsPanel panel) {
    this.linkHandlerPanel = panel;
  }

  @Override
  public void onLinkActivated(@NotNull String href, @Nullable Object data) {
    String url = this.linkHandlerPanel.getTokenPageUrl();
    // A null URL means the entered address is not an http or https URL with a host. Focus moves to
    // the URL field before the dialog opens, so the user can fix it right away.
    if (url != null) {
      Browser.open(url);
    } else {
      this.linkHandlerPanel.urlField.focus();
      LicenseDialog.create("sgGitLabNoUrl", "Personal Access Token", "Can't open the link without knowing your server's URL.", "Enter the Server URL before clicking this link.", false, this.linkHandlerPanel.uiContext).open(Gravity.CENTER);
    }

  }

  @Override
  @Nullable
  public String getLinkTooltip(@NotNull String href) {
    return null;
  }

  @Override
  public void populateLinkMenu(@NotNull String href, @Nullable Object data, @NotNull MenuBuilder menu, @NotNull Control control) {
    String url = this.linkHandlerPanel.getTokenPageUrl();
    if (url != null) {
      menu.addItem(new OpenInBrowserAction2(this, "Open in Browser", url));
      menu.addAction(new CopyUrlAction(this, "Copy URL", url));
    } else {
      menu.addInfo("Can't open the link without knowing your server's URL.");
    }

  }

}
