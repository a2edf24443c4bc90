/*
 * Builds a node for an ObjectId, as DeferredResolver.flush does for unresolved parents.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeCreator {
    Object createNode(@NotNull ObjectId id);
}
