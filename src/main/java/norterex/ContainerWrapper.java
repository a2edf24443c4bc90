package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Places views into the containers of a repository window: a header row above the view's main control, which fills
 * the rest.
 */
public final class ContainerWrapper {

    @NotNull
    public ViewHost wrap(@NotNull Composite parent) {
        return new ViewHost() {
            @NotNull
            @Override
            public Composite getParent() {
                return parent;
            }

            @Override
            public void layout(@NotNull Consumer<GridBuilder> configurer, @NotNull Control content) {
                final GridBuilder grid = GridBuilder.of(parent);
                configurer.accept(grid);
                if (grid.columnCount() == 0) {
                    grid.growColumn();
                }
                final int row = grid.nextRow();
                grid.add(content, row, 0, 1, grid.span());
                grid.fillRow();
                parent.layout(true, true);
            }
        };
    }
}
