/*
 * Gives panels one entry point for building their parts. Each method passes its arguments
 * unchanged to FieldLayout or CompositeFactory and returns the result, so how controls are made
 * and laid out is decided there.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the composites, labels and links of panels and lays out their children.
 */
public final class Layouts {
    private Layouts() {
    }

    @NotNull
    public static FieldLayout forComposite(@NotNull Composite composite) {
        return FieldLayout.of(composite);
    }

    @NotNull
    public static Composite createComposite(@NotNull Composite parent) {
        return CompositeFactory.createComposite(parent);
    }

    @NotNull
    public static Label createLabel(@NotNull String text, @NotNull Composite parent) {
        return CompositeFactory.createLabel(text, parent);
    }

    /**
     * The listener is handed on together with the text; when it fires is up to CompositeFactory.
     */
    @NotNull
    public static Link createLink(@NotNull String text, @NotNull Listener listener, @NotNull Composite parent) {
        return CompositeFactory.createLink(text, listener, parent);
    }
}
