package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Told when a window has been closed.
 */
@FunctionalInterface
public interface CloseListener {
    void closed(@NotNull Event event);
}
