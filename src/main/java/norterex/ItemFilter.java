package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which status items of a repository entry are collected.
 */
@FunctionalInterface
public interface ItemFilter {
    ItemFilter ALL = item -> true;

    boolean accepts(@NotNull RepoItem item);
}
