package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resets a branch of a repository to its upstream branch.
 */
public interface BranchResetHandler {
    /**
     * @param mode how the working tree follows when the branch is checked out, null when it is not
     */
    void reset(@NotNull Model model, @NotNull Branch branch, @Nullable Branch upstream, @Nullable ResetMode mode);
}
