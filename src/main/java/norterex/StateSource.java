/*
 * Yields a RefState for the given client options, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StateSource {
    @NotNull RefState stateFor(@Nullable ClientOptions options);
}
