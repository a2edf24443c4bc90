/*
 * Settings panel for an Azure DevOps connection. It builds server URL, token and SSH controls and
 * adds the certificate controls from the helper, then lays them out, loads them from a
 * ConnectionSettings and saves them back. The field controls only exist after
 * createSettingsControls has run, and setupLayout, registerEditors, buildPanel, loadSettings and
 * saveSettings all depend on them. validate runs the URL and token checks in checkEditor and turns
 * a failure into a SettingsValidationException. It saves only when both checks pass. The
 * HostingAccount overloads cast the account to ConnectionSettings and delegate.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AzureSettings extends SettingsPanel implements EditorValidator {
  /**
   * Created in the constructor, unlike the three fields below, which stay null until
   * createSettingsControls runs; it supplies the certificate path and password.
   */
  private final @NotNull SslClientCertificateEditor helper;
  private LabeledField serverUrlField;
  private PasswordField tokenField;
  private CheckBox sshCheckbox;

  public AzureSettings(@Nullable SettingsContext settingsContext, @NotNull Node editionType, @NotNull UiContext uiContext) {
    super(settingsContext);
    // Construction fails unless the edition type reports a valid type; the edition type itself is
    // not kept.
    Checks.check(editionType.getType().isValid());

    this.helper = new SslClientCertificateEditor(uiContext);
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // The token is accepted at once when isSet reports true; otherwise only null text is rejected.
    // Non-null text passes, because the URL block below does not match this editor.
    if (editor == tokenField) {
      if (tokenField.isSet()) {
        return;
      } else if (tokenField.getText() == null) throw new ValidationException(
        "Please enter a Personal Access Token for your Azure DevOps account.");
    }

    if (editor == serverUrlField) {
      String url = serverUrlField.getText();
      if (url == null) throw new ValidationException(
        "Please enter the root URL for the Azure DevOps server.");

      Location location = Location.parse(url);
      String scheme = location.getScheme();

      if (!("http".equals(scheme) || "https".equals(scheme)) || (location.getHost(false) == null)) {
        throw new ValidationException(
          "The entered URL is invalid - it should look like https://server"
        );
      }
    }

  }

  protected void loadSettings(@NotNull ConnectionSettings connectionSettings) {
    super.loadSettings(connectionSettings);

    // Loading needs the controls, so createSettingsControls must already have run.
    this.tokenField.setText(connectionSettings.getManualAccessToken());
    this.sshCheckbox.setSelected(connectionSettings.isUseSsh());

    // Stored settings must carry a URL; Checks.notNull fails when it is absent.
    Location url = Checks.notNull(connectionSettings.getUrl());
    this.serverUrlField.setText(url.toString());

    Path certificatePath = connectionSettings.getCertificatePath();
    this.helper.setCertificatePath(certificatePath);
    // The password is loaded only with a certificate path; without one the helper's password is
    // set to null.
    this.helper.setPassword(certificatePath != null ? connectionSettings.getSslClientCertificatePassword() : null);
  }

  @Override
  protected void createSettingsControls(@NotNull Composite panel) {
    super.createSettingsControls(panel);

    this.serverUrlField = new LabeledField(
      "Server URL",
      false,
      panel
    );

    this.tokenField = new PasswordField(
      "Token",
      panel
    );
    // The token is masked on screen and marked as required.
    this.tokenField.maskInput();
    this.tokenField.setRequired();

    this.sshCheckbox = new CheckBox(
      "Use SSH instead of HTTPS to access repositories",
      panel
    );


    this.helper.createControls(panel);
  }

  @Override
  public void setupLayout(@NotNull FontSettings settings) {
    super.setupLayout(settings);

    this.tokenField.setupLayout(settings);
    this.sshCheckbox.setupLayout(settings);
    this.serverUrlField.setupLayout(settings);
    this.helper.setupLayout(settings);
  }

  @Override
  public void registerEditors(@NotNull EditorRegistry editorRegistry) {
    super.registerEditors(editorRegistry);

    // Registering this panel as the checker routes both fields through checkEditor.
    editorRegistry.registerCheckingEditor(this.tokenField, this);
    editorRegistry.registerCheckingEditor(this.serverUrlField, this);

    this.helper.registerEditors(editorRegistry);
  }

  @Override
  protected void buildPanel(ButtonRow buttonRow, Composite group) {
    super.buildPanel(buttonRow, group);

    // The order is URL, hint, token, hint, end of row, SSH checkbox, end of row, then the
    // certificate controls from the helper.
    buttonRow.addField(this.serverUrlField);
    buttonRow.addSpacer();
    buttonRow.addNote(
      LabelFactory.create(
        "Also provide the collection, e.g.: " + "https://azure.devops.server/DefaultCollection",
        UiUtil.getTheme().getHintColor(),
        group
      ),
      Alignment.BEGIN
    );

    buttonRow.addSpacer();
    buttonRow.addField(this.tokenField);
    buttonRow.addSpacer();
    buttonRow.addNote(
      LabelFactory.create(
        "Provide a 'personal access token' which you can generate in your "
          + "Azure DevOps account settings.",

        UiUtil.getTheme().getHintColor(),
        group
      ),
      Alignment.BEGIN
    );

    buttonRow.endRow();

    buttonRow.addControl(this.sshCheckbox);

    buttonRow.endRow();

    this.helper.layoutControls(buttonRow);
  }

  public void validate(@NotNull ConnectionSettings connectionSettings) throws SettingsValidationException {
    // When the controls were never created, the URL check is skipped.
    if (this.serverUrlField != null) {
      try {
        checkEditor(this.serverUrlField);
      } catch (ValidationException e) {
        // Wraps the check's message with a message key and a format hint for display.
        throw new SettingsValidationException(
          this.tokenField,
          "sgAzureSettingsInvalidUrl",
          e.getMessage(),
          "Try [http|https]://yourserver[:port]."
        );
      }
    }

    try {
      checkEditor(this.tokenField);
    } catch (ValidationException e) {
      throw new SettingsValidationException(
        this.tokenField,
        "sgAzureSettingsInvalidToken",
        e.getMessage(),
        "Use a Personal Access Token from your Azure account."
      );
    }

    // Reached only when neither check threw.
    saveSettings(connectionSettings);
  }

  public void saveSettings(@NotNull ConnectionSettings connectionSettings) {
    super.saveSettings(connectionSettings);

    // Each save also clears any stored refresh token.
    connectionSettings.setManualAccessToken(this.tokenField.getValue());
    connectionSettings.setRefreshToken(null);
    connectionSettings.setUseSsh(this.sshCheckbox.isSelected());

    // The URL is stored as parsed from the field's current value.
    Location url = Location.parse(this.serverUrlField.getValue());
    connectionSettings.setUrl(url);

    connectionSettings.setCertificatePath(this.helper.getCertificatePath());
    connectionSettings.setSslClientCertificatePassword(this.helper.getPassword());

    // Runs last, after every connection value has been written.
    connectionSettings.removeCachedClient();
  }

  @Override
  public void saveSettings(@NotNull HostingAccount account) {
    // Fails with ClassCastException for accounts that are not ConnectionSettings.
    saveSettings((ConnectionSettings) account);
  }

  @Override
  protected void loadSettings(@NotNull HostingAccount account) {
    loadSettings((ConnectionSettings) account);
  }

  @Override
  public void validate(@NotNull HostingAccount account) throws SettingsValidationException {
    validate((ConnectionSettings) account);
  }
}
