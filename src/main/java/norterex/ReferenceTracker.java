/*
 * Keeps for each node an index, an optional ObjectId reference and a list of dependents; link
 * connects two nodes and resolve maps a key to a node.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReferenceTracker {
    int getIndex(@NotNull Object path);

    void setIndex(@NotNull Object path, int index);

    void unregister(@NotNull Object path);

    @Nullable
    ObjectId getReference(@NotNull Object path);

    @NotNull
    List getDependents(@NotNull Object path);

    void link(@NotNull Object parent, @NotNull Object child);

    @NotNull
    Object resolve(@NotNull Object key);
}
