package norterex;

import java.util.Collection;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MenuContributor {
    /** Fills the context menu opened at the given location, null when opened by keyboard. */
    void fillMenu(@NotNull Menu menu, @Nullable Point location);

    /**
     * Does nothing unless overridden.
     */
    default void refresh() {
    }

    /** Adds the entries for the given commits to the builder and emits them. */
    default void contribute(@NotNull Collection commitIds, @NotNull AbstractMenuCollector builder) {
        // Without an override no entries are added, but build still runs so the collector always
        // emits.
        builder.build();
    }
}
