package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the commits a walk visits, one after another.
 */
@FunctionalInterface
public interface NodeConsumer {
    /**
     * @return whether the walk is to go on
     */
    boolean consume(@NotNull ObjectId id);
}
