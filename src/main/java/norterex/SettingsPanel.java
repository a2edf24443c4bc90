package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the panes that edit the settings of a hosting provider account; subclasses add their fields in the hooks.
 */
public abstract class SettingsPanel implements ProviderOperation {
    @Nullable private final SettingsContext settingsContext;

    protected SettingsPanel(@Nullable SettingsContext settingsContext) {
        this.settingsContext = settingsContext;
    }

    protected void createSettingsControls(@NotNull Composite panel) {
        // the common part has no fields of its own
    }

    public void setupLayout(@NotNull FontSettings settings) {
        // the common part has no fields of its own
    }

    public void registerEditors(@NotNull EditorRegistry editorRegistry) {
        // the common part has no fields of its own
    }

    protected void buildPanel(ButtonRow buttonRow, Composite group) {
        // the common part has no fields of its own
    }

    protected void loadSettings(@NotNull HostingAccount account) {
        // the common part has no fields of its own
    }

    public void saveSettings(@NotNull HostingAccount account) {
        // the common part has no fields of its own
    }

    public void validate(@NotNull HostingAccount account) throws SettingsValidationException {
        // the common part has no fields of its own
    }

    @NotNull
    @Override
    public Composite createControl(@NotNull UiContext context, @NotNull PreferencePage page, @NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        createSettingsControls(panel);
        buildPanel(ButtonRow.create(panel), panel);
        return panel;
    }

    @Override
    public void validate(@NotNull CachedSite site) throws SettingsValidationException {
        if (site instanceof HostingAccount account) {
            validate(account);
            saveSettings(account);
        }
    }
}
