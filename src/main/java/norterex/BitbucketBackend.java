/*
 * Builds the account settings panel with a user name field and a masked, required app password
 * field, placed in one row. Loading and saving act only on accounts that are a Session and leave
 * any other account as it is. Validation rejects an empty password.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings panel of a Bitbucket account: the user name and the app password its requests authenticate with.
 */
final class BitbucketBackend extends SettingsPanel {
    private LabeledField loginField;
    private PasswordField passwordField;

    BitbucketBackend(@Nullable SettingsContext settingsContext, @NotNull ProxySettings proxySettings, @NotNull Executor executor,
                     @NotNull HttpClient service, @NotNull Callback callback) {
        super(settingsContext);
    }

    @Override
    protected void createSettingsControls(@NotNull Composite panel) {
        super.createSettingsControls(panel);
        loginField = new LabeledField("User name", false, panel);
        passwordField = new PasswordField("App password", panel);
        passwordField.maskInput();
        passwordField.setRequired();
    }

    @Override
    protected void buildPanel(ButtonRow buttonRow, Composite group) {
        super.buildPanel(buttonRow, group);
        buttonRow.addField(loginField);
        buttonRow.addSpacer();
        buttonRow.addField(passwordField);
        buttonRow.endRow();
    }

    @Override
    protected void loadSettings(@NotNull HostingAccount account) {
        if (account instanceof Session session) {
            loginField.setValue(session.getLogin());
            // A session without a token shows an empty password field.
            passwordField.setValue(session.getToken() != null ? session.getToken().getToken() : null);
        }
    }

    @Override
    public void saveSettings(@NotNull HostingAccount account) {
        if (account instanceof Session session) {
            final String login = loginField.getValue();
            // A blank login is stored as null; otherwise surrounding spaces are trimmed, so "
            // jdoe " becomes "jdoe".
            session.setLogin(login == null || login.isBlank() ? null : login.trim());
            // The password is wrapped in a new CachedToken, with the largest long value as its
            // second argument.
            session.setToken(new CachedToken(passwordField.getValue(), Long.MAX_VALUE));
        }
    }

    @Override
    public void validate(@NotNull HostingAccount account) throws SettingsValidationException {
        if (passwordField.isEmpty()) {
            // The exception names the password field and carries a key, a message and a hint for
            // the user.
            throw new SettingsValidationException(passwordField, "sgBitbucketSettingsNoPassword", "The app password is missing.",
                                                  "Create an app password in the personal settings of your Bitbucket account.");
        }
    }
}
