/*
 * A no-argument action that returns a non-null result and may throw IOException.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface Executable
{
    @NotNull
    Object apply() throws IOException;
}
