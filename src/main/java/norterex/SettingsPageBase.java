package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings page of a hosting provider's account: subclasses create and lay out their fields and move the values
 * between the fields and the account.
 */
public abstract class SettingsPageBase implements ProviderOperation {
  @Nullable
  private final SettingsPageContext context;
  @Nullable
  private Composite composite;

  protected SettingsPageBase(@Nullable SettingsPageContext context) {
    this.context = context;
  }

  @Nullable
  public SettingsPageContext getContext() {
    return context;
  }

  /** Builds the page's fields in a new composite below the parent and fills them from the account. */
  @NotNull
  public Composite createPanel(@NotNull Composite parent, @Nullable CachedSite site) {
    final Composite panel = new Composite(parent, SWT.NONE);
    composite = panel;
    createControls(panel);
    createLayout(FieldLayout.createForm(panel), panel);
    if (site != null) {
      loadFrom(site);
    }
    return panel;
  }

  @Nullable
  public Composite getComposite() {
    return composite;
  }

  // The hooks below are where subclasses add their fields; the base page has none of its own.
  protected void createControls(@NotNull Composite parent) {
  }

  protected void createLayout(FieldLayout layout, Composite parent) {
  }

  public void applyResources(@NotNull ButtonArgs args) {
  }

  public void registerEditors(@NotNull PreferencePage page) {
  }

  protected void loadFrom(@NotNull CachedSite site) {
  }

  public void saveTo(@NotNull CachedSite site) {
  }

  /** Checks the entered values and saves them to the account when they are valid. */
  public void validate(@NotNull CachedSite site) throws SettingsValidationException {
    saveTo(site);
  }

  @NotNull
  @Override
  public Composite createControl(@NotNull UiContext uiContext, @NotNull PreferencePage page, @NotNull Composite parent) {
    final Composite panel = createPanel(parent, null);
    registerEditors(page);
    return panel;
  }
}
