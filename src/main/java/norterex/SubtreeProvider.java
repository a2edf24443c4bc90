package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows the subtrees of a repository: the directory a merged ref belongs to, if any.
 */
public interface SubtreeProvider {
    @Nullable
    ContextRef findSubtree(@NotNull NamedRef source);
}
