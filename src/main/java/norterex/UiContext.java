package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * The window that dialogs opened for some action are to be placed on.
 */
@FunctionalInterface
public interface UiContext {
    @Nullable
    Shell getShell();
}
