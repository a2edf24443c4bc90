/*
 * Settings page for a Bitbucket Server account with server URL, login, password, an SSH checkbox
 * and the client certificate controls of a helper. createControls must run before layout,
 * resources, loading or saving, because every field except the helper is null until then. validate
 * checks account, password and URL in that order, turns the first failure into a
 * SettingsValidationException that names the field, and only then saves. loadFrom and saveTo move
 * the same values between the fields and the account.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketSettingsPanel extends SettingsPageBase implements EditorValidator {
  /**
   * Built in the constructor, unlike the other fields; owns the certificate path and password
   * controls.
   */
  private final SslClientCertificateEditor helper;
  private LabeledField accountField;
  private PasswordField passwordField;
  private LabeledField urlField;
  private CheckBox sshCheckbox;

  public BitbucketSettingsPanel(@Nullable SettingsPageContext context, @NotNull UiContext uiContext) {
    super(context);
    helper = new SslClientCertificateEditor(uiContext);
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Chooses the rule by identity; any other editor, the helper's included, passes unchecked.
    if (editor == accountField) {
      if (accountField.getText() == null)
        throw new ValidationException("Please enter your account (login).");
    } else if (editor == passwordField) {
      // A stored password counts as entered even when the field text is null.
      if (!passwordField.isStored() && passwordField.getText() == null)
        throw new ValidationException("Please enter your password.");
    } else if (editor == urlField) {
      if (urlField.getText() == null)
        throw new ValidationException("Please enter the root URL of your Bitbucket server.");
    }
  }

  protected void loadFrom(@NotNull BitbucketAccount account) {
    super.loadFrom(account);
    accountField.setText(account.getUser());
    passwordField.setText(account.getPassword());
    Location url = account.getUrl();
    urlField.setText(url != null ? url.toString() : null);
    sshCheckbox.setSelected(account.isSshEnabled());
    helper.setCertificatePath(account.getCertificatePath());
    helper.setPassword(account.getCertificatePassword());
  }

  @Override
  protected void createControls(@NotNull Composite parent) {
    super.createControls(parent);
    urlField = new LabeledField("Server URL", false, parent);
    accountField = LabeledField.create("Account", parent);
    passwordField = new PasswordField("Password", parent);
    sshCheckbox = new CheckBox("Use SSH instead of HTTPS to access repositories", parent);
    helper.createControls(parent);
  }

  @Override
  public void applyResources(@NotNull ButtonArgs rc) {
    super.applyResources(rc);
    accountField.applyResources(rc);
    passwordField.applyResources(rc);
    urlField.applyResources(rc);
    sshCheckbox.applyResources(rc);
    helper.loadFrom(rc);
  }

  @Override
  public void registerEditors(@NotNull PreferencePage page) {
    super.registerEditors(page);
    page.registerCheckingEditor(accountField, this);
    page.registerCheckingEditor(passwordField, this);
    page.registerCheckingEditor(urlField, this);
    helper.registerEditors(page);
  }

  @Override
  protected void createLayout(FieldLayout ro, Composite parent) {
    super.createLayout(ro, parent);
    ro.add(urlField);
    ro.nextRow();
    ro.add(accountField);
    ro.nextRow();
    ro.add(passwordField);
    // Sections separate the credentials, the SSH option and the certificate group.
    ro.nextSection();
    ro.addCheckbox(sshCheckbox);
    ro.nextSection();
    helper.layoutControls(ro);
  }

  public void validate(@NotNull BitbucketAccount account) throws SettingsValidationException {
    try {
      checkEditor(accountField);
    } catch (ValidationException ny) {
      throw new SettingsValidationException(accountField, "sgStashaSettingsInvalidAccount", ny.getMessage(),
                                            "If you don't have a Bitbucket Server account yet, contact your Administrator.");
    }

    try {
      checkEditor(passwordField);
    } catch (ValidationException ny) {
      throw new SettingsValidationException(passwordField, "sgStashaSettingsInvalidPassword", ny.getMessage(),
                                            "Enter the password to access Bitbucket Server.");
    }

    // The parsed scheme must be letters only and the host non-blank; a null scheme becomes ""
    // through nullToEmpty and fails the pattern, since + needs at least one letter, and a scheme
    // such as "h2" fails on the digit.
    Location url = Location.parse(urlField.getValue());
    if (!StringUtil.nullToEmpty(url.getScheme()).matches("[a-zA-Z]+") || StringUtil.isBlank(url.getHost(false))) {
      throw new SettingsValidationException(urlField, "sgStashaSettingsInvalidUrl", "The entered Server URL is invalid.",
                                            "Please check whether it is really correct and no part missing or duplicated.");
    }

    // The account is written only after all three checks pass.
    saveTo(account);
  }

  @Override
  protected void loadFrom(@NotNull CachedSite site) {
    loadFrom((BitbucketAccount)site);
  }

  /**
   * The URL field is parsed again here rather than reusing the value validate checked.
   */
  public void saveTo(@NotNull BitbucketAccount providerAccount) {
    super.saveTo(providerAccount);
    providerAccount.setUser(accountField.getText());
    providerAccount.setPassword(passwordField.getPassword());
    providerAccount.setUrl(Location.parse(urlField.getValue()));
    providerAccount.setSshEnabled(sshCheckbox.isSelected());
    providerAccount.setCertificatePath(helper.getCertificatePath());
    providerAccount.setCertificatePassword(helper.getPassword());
  }

  @Override
  public void saveTo(@NotNull CachedSite site) {
    saveTo((BitbucketAccount)site);
  }

  @Override
  public void validate(@NotNull CachedSite site) throws SettingsValidationException {
    validate((BitbucketAccount)site);
  }
}
