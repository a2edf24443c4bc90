/*
 * Confirm action of GitHubEmailDialog. When it is enabled after a refresh, it stores a chosen
 * no-reply address under "github.noreply" for later prefill and closes the dialog with result 2.
 */
package norterex;

class ConfirmEmailAction extends AbstractMenuAction {
    final SettingsStore preferences;
    final GitHubEmailDialog dialog;

    ConfirmEmailAction(
            GitHubEmailDialog dialog,
            String title,
            SettingsStore preferences
    ) {
        super(title);
        this.dialog = dialog;
        this.preferences = preferences;
    }

    @Override
    protected void onConfirm() {
        refresh();

        if (isEnabled()) {
            if (dialog.email.endsWith("@users.noreply.github.com")) {
                // remember if it is no-reply email
                preferences.setString("github.noreply", dialog.email);
            }
            dialog.close(2);
        }
    }
}
