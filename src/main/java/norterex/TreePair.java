package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The trees of the two commits whose difference is looked at.
 */
public record TreePair(@NotNull ObjectId oldTree, @NotNull ObjectId newTree) {
}
