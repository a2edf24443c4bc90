package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works on the commit net of a repository while the net is held.
 */
@FunctionalInterface
public interface AncestorVisitor {
    @Nullable
    Object run(@NotNull WalkState state) throws GitException;
}
