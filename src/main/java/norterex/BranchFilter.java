package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which branches of a repository have code reviews and keeps the review data of the branch shown last.
 */
final class BranchFilter {
    private final ReviewMarkerSource scope;
    private final ActionEnvironment environment;
    @Nullable
    private Object current;

    BranchFilter(@NotNull ReviewMarkerSource scope, @NotNull ActionEnvironment environment) {
        this.scope = scope;
        this.environment = environment;
    }

    boolean matches(@NotNull BranchRef branch) {
        return scope.hasReview(environment.getRepository().getRepo());
    }

    void handle(@NotNull Object reviewData) {
        current = reviewData;
    }
}
