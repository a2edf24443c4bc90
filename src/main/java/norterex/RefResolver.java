/*
 * Resolves a branch ref to its object id and reports the current head; either result may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefResolver {
    @Nullable
    ObjectId resolve(@NotNull Branch ref) throws RefException;

    @Nullable
    Branch getHead() throws RefException;
}
