/*
 * Work run on an opened repository that returns an untyped result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryFunction {
    Object run(@NotNull Repository2 repository) throws GitException;
}
