package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The panel that a hosting provider creates to enter or edit the settings of one of its accounts.
 */
public interface ProviderOperation {
    /** Builds the panel's fields below the parent and registers its editors with the page. */
    @NotNull
    Control createControl(@NotNull UiContext context, @NotNull PreferencePage page, @NotNull Composite parent);

    /** Checks the entered values and saves them to the account when they are valid. */
    void validate(@NotNull CachedSite site) throws SettingsValidationException;
}
