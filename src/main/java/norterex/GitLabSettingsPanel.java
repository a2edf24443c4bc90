/*
 * Settings form for a GitLab server connection, with a server URL, a personal access token, an SSH
 * checkbox and a client-certificate editor. createControls must run before the fields are used,
 * because it is where they are created. loadSettings and saveSettings copy values between the
 * fields and a CachedSiteImpl, and validateAndLoad checks the URL and the token before saving. The
 * panel is also the validator for the two editors it registers, and a TokenConsumer that can fill
 * the token field from outside. The CachedSite overloads cast to CachedSiteImpl and delegate.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitLabSettingsPanel extends AbstractSettingsPanel implements EditorValidator, TokenConsumer {
  private final SslClientCertificateEditor helper;
  final UiContext uiContext;
  LabeledField urlField;
  private PasswordField tokenField;
  private CheckBox sshCheckbox;

  public GitLabSettingsPanel(@Nullable ExistingRepo existing, @NotNull Node settings, @NotNull UiContext uiContext) {
    super(existing);
    this.uiContext = uiContext;
    // Construction fails the state check if the settings node's type is not supported.
    Assertions.checkState(settings.getType().isSupported());
    this.helper = new SslClientCertificateEditor(uiContext);
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Only the token and URL editors are checked. Any other editor passes without error.
    if (editor == this.tokenField) {
      // A blank token is accepted, so the token is optional here. A non-blank one may hold only
      // characters that isValidToken allows.
      if (this.tokenField.isBlank()) {
        return;
      }

      String value = this.tokenField.getText();
      if (value == null) {
        throw new ValidationException("Please enter a Personal Access Token for your GitLab account.");
      }

      if (!AbstractGitLabProvider.isValidToken(value)) {
        throw new ValidationException("The entered token contains invalid characters. Do you want to have entered the correct token?");
      }
    }

    if (editor == this.urlField) {
      String url = this.urlField.getText();
      if (url == null) {
        throw new ValidationException("Please enter the root URL for the GitLab server.");
      }

      Location location = Location.parse(url);
      String scheme = location.getScheme();
      if (!"http".equals(scheme) && !"https".equals(scheme) || location.getHost(false) == null) {
        throw new ValidationException("The entered URL is invalid - it should look like https://server");
      }
    }

  }

  protected void loadSettings(@NotNull CachedSiteImpl site) {
    super.loadSettings(site);
    this.tokenField.setText(site.getToken());
    this.sshCheckbox.setSelected(site.isUseSsh());
    // The site must already have a location, or the assertion fails.
    Location url = Assertions.assertNotNull(site.getLocation());
    this.urlField.setText(url.toString());
    this.helper.setCertificatePath(site.getCertificatePath());
    this.helper.setPassword(site.getPassword());
  }

  @Override
  protected void createControls(@NotNull Composite parent) {
    super.createControls(parent);
    this.urlField = new LabeledField("Server URL", false, parent);
    this.tokenField = new PasswordField("Token", parent);
    this.tokenField.initialize();
    this.sshCheckbox = new CheckBox("Use SSH instead of HTTPS to access repositories", parent);
    this.helper.createControls(parent);
  }

  @Override
  public void updateControls(@NotNull ButtonArgs args) {
    super.updateControls(args);
    this.tokenField.loadFrom(args);
    this.sshCheckbox.loadFrom(args);
    this.urlField.loadFrom(args);
    this.helper.loadFrom(args);
  }

  @Override
  public void registerEditors(@NotNull PreferencePage page) {
    super.registerEditors(page);
    page.registerCheckingEditor(this.tokenField, this);
    page.registerCheckingEditor(this.urlField, this);
    this.helper.registerEditors(page);
  }

  @Override
  protected void layoutControls(FieldLayout layout, Composite parent) {
    super.layoutControls(layout, parent);
    layout.addField(this.urlField);
    layout.nextRow();
    layout.addField(this.tokenField);
    layout.nextRow();
    // The bracketed part of the link text is handled by GitLabLinkHandler, which reads this
    // panel's URL field to build its target.
    layout.addControl(LabelFactory.createLink("Provide a 'personal access token' which you can generate in your [link GitLab account settings]. Required scopes are *api* and *write\\_repository*.", UiThread.getFonts().getDefaultFont(), 450 * GcState.getCharWidth(parent), parent, new GitLabLinkHandler(this)), Alignment.BEGIN);
    layout.endRow();
    layout.addSpanningField(this.sshCheckbox);
    layout.endRow();
    this.helper.layoutControls(layout);
  }

  @Override
  public void setToken(String value) {
    this.tokenField.setValue(value);
  }

  public void validateAndLoad(@NotNull CachedSiteImpl site) throws SettingsValidationException {
    if (this.urlField != null) {
      try {
        // The URL is checked before the token, so when both are wrong only the URL error is
        // reported.
        this.checkEditor(this.urlField);
      } catch (ValidationException ex) {
        throw new SettingsValidationException(this.tokenField, "sgGitLabSettingsInvalidUrl", ex.getMessage(), "Try [http|https]://yourserver[:port].");
      }
    }

    try {
      this.checkEditor(this.tokenField);
    } catch (ValidationException ex) {
      throw new SettingsValidationException(this.tokenField, "sgGitLabSettingsInvalidToken", ex.getMessage(), "Use a Personal Access Token from your GitLab account.");
    }

    // Settings reach the site only after both checks pass, so a failed check leaves the site
    // unchanged.
    this.saveSettings(site);
  }

  public void saveSettings(@NotNull CachedSiteImpl site) {
    super.saveSettings(site);
    // The location is parsed again from the URL field's current text rather than taken from the
    // earlier check.
    site.setToken(this.tokenField.getValue());
    site.setUseSsh(this.sshCheckbox.isSelected());
    site.setLocation(Location.parse(this.urlField.getValue()));
    site.setCertificatePath(this.helper.getCertificatePath());
    site.setPassword(this.helper.getPassword());
  }

  @Nullable
  final String getTokenPageUrl() {
    Location url = Location.parse(this.urlField.getValue());
    String scheme = url.getScheme();
    // Returns null unless the entered URL has an http or https scheme and a host. Otherwise the
    // token-page path is combined with that URL.
    return !"http".equals(scheme) && !"https".equals(scheme) || url.getHost(false) == null ? null : Location.withPath(url, ContextRef.of("/-/user_settings/personal_access_tokens")).toString();
  }

  @Override
  public void saveSettings(@NotNull CachedSite site) {
    this.saveSettings((CachedSiteImpl) site);
  }

  @Override
  protected void loadSettings(@NotNull CachedSite site) {
    this.loadSettings((CachedSiteImpl) site);
  }

  @Override
  public void validateAndLoad(@NotNull CachedSite site) throws SettingsValidationException {
    this.validateAndLoad((CachedSiteImpl) site);
  }
}
