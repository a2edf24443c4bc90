/*
 * Dialog for editing one repository's Git settings through RepositorySettingsPanel. createContent
 * builds the panel, passes it the button arguments, and then loads values through
 * RepositoryConfigReader, with defaults from settings.getDefaultValue. Saving writes the panel
 * into the settings through RepositoryConfigWriter, then persists them with settings.save(), and
 * only after that calls the base saveSettings. A refused key shows its error and stops before
 * anything is persisted.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RepositorySettingsDialog extends AbstractDialog
{
  final RepositoryGitSettings settings;
  /**
   * When true, opening the dialog focuses the user name field instead of the base class's default
   * focus.
   */
  private final boolean focusOnly;
  final LicenseInfo repositoryInfo;
  private final RepositorySettingsPanel settingsPanel;

  public RepositorySettingsDialog(@NotNull RepositoryGitSettings settings, boolean focusOnly, @NotNull LicenseInfo repositoryInfo, @NotNull UiContext context)
  {
    super(268437600, "sgRepositorySettings", "Edit the repository settings", "Here you can edit the Git settings for the repository. The default settings can be found in the Preferences.", context);
    this.settings = settings;
    this.focusOnly = focusOnly;
    this.repositoryInfo = repositoryInfo;
    this.settingsPanel = new RepositorySettingsPanel(context);
    this.setTitle("Repository Settings");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent)
  {
    Control control = this.settingsPanel.createControl(this.getPreferencePage(), parent);
    this.settingsPanel.setContext(this.buttonArgs);
    // Must follow createControl, because the panel's fields exist only after it has run.
    this.bindDefaults();

    return control;
  }

  @Override
  protected void showValidationError()
  {
    this.setErrorMessage(this.settingsPanel.validate());
  }

  @Override
  protected void focusOrDefault()
  {
    if (this.focusOnly)
    {
      this.settingsPanel.focus();
    }
    else
    {
      super.focusOrDefault();
    }
  }

  @Override
  protected void saveSettings()
  {
    try
    {
      this.settingsPanel.saveTo(new RepositoryConfigWriter(this));
    }
    catch (GitConfigException configException)
    {
      configException.showError(this.getUiContext());
      // Returning skips settings.save(). Keys the writer accepted before the refused one stay
      // changed in the in-memory settings.
      return;
    }

    try
    {
      this.settings.save();
      super.saveSettings();
    }
    catch (GitException e)
    {
      // A Git failure while saving is reported, and the base saveSettings is not called.
      ErrorReporter.report(e, false, this.getUiContext());
    }
  }

  private void bindDefaults()
  {
    this.settingsPanel.loadFrom(new RepositoryConfigReader(this), (key) -> {
      return this.settings.getDefaultValue(key);
    });
  }
}
