package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Something that follows a branch of the repository: told which branch is active, it tells when its own state changed.
 */
interface BranchSource {
    void addChangeListener(@NotNull Consumer<BranchSource> listener);

    boolean isApplicable(@NotNull Model model);

    void select(@Nullable Branch branch);
}
