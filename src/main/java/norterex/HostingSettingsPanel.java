package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings panel of a hosting provider's account in the preferences: subclasses create and lay out their fields
 * and move the values between the fields and the account.
 */
public abstract class HostingSettingsPanel implements ProviderOperation {
    @Nullable
    private final SettingsPanelParent parent;
    @Nullable
    private Composite composite;

    protected HostingSettingsPanel(@Nullable SettingsPanelParent parent) {
        this.parent = parent;
    }

    /** Builds the panel's fields in a new composite below the parent and fills them from the account. */
    @NotNull
    public Composite createPanel(@NotNull Composite parentComposite, @Nullable CachedSite site) {
        final Composite panel = new Composite(parentComposite, SWT.NONE);
        composite = panel;
        createControls(panel);
        layoutControls(FieldLayout.createForm(panel), panel);
        if (site != null) {
            load(site);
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

    public void registerControls(@NotNull ButtonArgs args) {
    }

    public void registerEditors(@NotNull PreferencePage preferencePage) {
    }

    protected void load(@NotNull CachedSite site) {
    }

    public void save(@NotNull CachedSite site) {
    }

    public void validate(@NotNull CachedSite site) throws SettingsValidationException {
        save(site);
    }

    @NotNull
    @Override
    public Composite createControl(@NotNull UiContext context, @NotNull PreferencePage page, @NotNull Composite parent) {
        final Composite panel = createPanel(parent, null);
        registerEditors(page);
        return panel;
    }
}
