package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of a wizard: its title, the hint shown above it and its controls.
 */
public abstract class AbstractPage {
    @NotNull
    private final String title;
    @NotNull
    private final PageHost host;

    protected AbstractPage(@NotNull String title, @NotNull PageHost host) {
        this.title = title;
        this.host = host;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public abstract String getHint();

    @NotNull
    public abstract Control createControl(@NotNull Composite parent);

    /** Where the page's editors register to be checked before the wizard goes on. */
    @NotNull
    protected PreferencePage getPreferencePage() {
        return host.getPreferencePage();
    }
}
