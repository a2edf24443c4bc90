package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of the settings dialog: it builds its controls and lays out the buttons they take part in.
 * Each page implements one of the two ways to build its content and one of the ways to lay out its buttons.
 */
public interface SettingsPage {
    String getTitle();

    @NotNull
    default Control createContent(@NotNull Composite parent) {
        return createControl(parent);
    }

    @NotNull
    default Control createControl(@NotNull Composite parent) {
        return createContent(parent);
    }

    default void applySettings(@NotNull ButtonArgs buttons) {
        applyLayout(buttons);
    }

    default void applyLayout(@NotNull ButtonArgs buttons) {
        configure(buttons);
    }

    default void configure(@NotNull ButtonArgs buttons) {
    }
}
