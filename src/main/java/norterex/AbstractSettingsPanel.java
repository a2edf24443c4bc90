package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings panel of a hosting provider's account: subclasses create and lay out their fields and move the values
 * between the fields and the cached site.
 */
public abstract class AbstractSettingsPanel implements ProviderOperation {
    @Nullable
    private final ExistingRepo existing;
    @Nullable
    private Composite composite;

    protected AbstractSettingsPanel(@Nullable ExistingRepo existing) {
        this.existing = existing;
    }

    /** Builds the panel's fields in a new composite below the parent and fills them from the site. */
    @NotNull
    public Composite createPanel(@NotNull Composite parent, @Nullable CachedSite site) {
        final Composite panel = new Composite(parent, SWT.NONE);
        composite = panel;
        createControls(panel);
        layoutControls(FieldLayout.createForm(panel), panel);
        if (site != null) {
            loadSettings(site);
        }
        return panel;
    }

    @Nullable
    public Composite getComposite() {
        return composite;
    }

    // The hooks below are where subclasses add their fields; the base panel has none of its own.
    protected void createControls(@NotNull Composite parent) {
    }

    protected void layoutControls(FieldLayout layout, Composite parent) {
    }

    public void updateControls(@NotNull ButtonArgs args) {
    }

    public void registerEditors(@NotNull PreferencePage page) {
    }

    protected void loadSettings(@NotNull CachedSite site) {
    }

    public void saveSettings(@NotNull CachedSite site) {
    }

    /** Checks the entered values and saves them to the site when they are valid. */
    public void validateAndLoad(@NotNull CachedSite site) throws SettingsValidationException {
        saveSettings(site);
    }

    @NotNull
    @Override
    public Composite createControl(@NotNull UiContext context, @NotNull PreferencePage page, @NotNull Composite parent) {
        final Composite panel = createPanel(parent, null);
        registerEditors(page);
        return panel;
    }

    @Override
    public void validate(@NotNull CachedSite site) throws SettingsValidationException {
        validateAndLoad(site);
    }
}
