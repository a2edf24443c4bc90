package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The SWT control that shows the rows of a {@link TableContent}.
 */
public interface TableWidget {
    @NotNull
    Control getControl();
}
