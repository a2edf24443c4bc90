/*
 * Wraps an SWT push button whose label ends in a down-triangle; each click attaches a menu filled
 * by the menu filler. createControl must run before attachTo, because attachTo does nothing while
 * the button does not exist.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A button that drops down a menu, e.g. of saved prompts.
 */
final class PromptMenu {
    @NotNull
    private final String label;
    /**
     * Defaults to a no-op, so a click before setMenuFiller gets an empty menu rather than a null
     * consumer.
     */
    @NotNull
    private Consumer<MenuBuilder> menuFiller = menu -> {};
    private Button button;

    PromptMenu(@NotNull String label) {
        this.label = label;
    }

    void setMenuFiller(@NotNull Consumer<MenuBuilder> menuFiller) {
        this.menuFiller = menuFiller;
    }

    @NotNull
    Control createControl(@NotNull Composite parent) {
        button = new Button(parent, SWT.PUSH);
        button.setText(label + " \u25BE");
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        // The lambda reads the field when the click happens, so a later setMenuFiller takes effect
        // on the next click.
        button.addListener(SWT.Selection, event -> ButtonMenus.attach(button, new MenuProvider(false, menuFiller)));
        return button;
    }

    /** Gives the button the width of the other buttons of the group. */
    void attachTo(@NotNull ButtonArgs group) {
        if (button != null) {
            group.register(button);
        }
    }
}
