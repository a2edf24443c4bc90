package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Labels whose text wraps at the width of a dialog column.
 */
final class WrappingLabel {
    private static final int WIDTH = 400;

    private WrappingLabel() {
    }

    @NotNull
    static Control create(@NotNull String text, @Nullable Object style, @NotNull Composite parent) {
        return LabelFactory.createWrappingLabel(text, style, WIDTH, parent);
    }
}
