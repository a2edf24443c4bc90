package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the ids of the objects found while walking an object database.
 */
@FunctionalInterface
public interface ObjectConsumer {
    void accept(@NotNull ObjectId id) throws GitException;
}
