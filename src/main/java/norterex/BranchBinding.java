package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch of a repository together with the commit it is to be pushed at.
 */
public record BranchBinding(@NotNull Branch branch, @Nullable ObjectId commit) {
}
