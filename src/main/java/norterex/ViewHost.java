package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Where a view is placed: the parent of its controls, and the layout of its header row above its main control.
 */
public interface ViewHost {
    @NotNull
    Composite getParent();

    /**
     * Lays out the view: the configurer places the controls of the header row, the content fills the rest.
     */
    void layout(@NotNull Consumer<GridBuilder> configurer, @NotNull Control content);
}
