package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the names (branches, tags, ...) of the selected entries of a view.
 */
@FunctionalInterface
public interface NameSupplier {
    @NotNull
    Collection getNames();

    @NotNull
    static NameSupplier of(@NotNull List names) {
        final List copy = List.copyOf(names);
        return () -> copy;
    }
}
