package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The branch that the repository of a {@link Lane} has checked out.
 */
public interface LaneBranch {
    @NotNull
    Ref getBranchRef();
}
