package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the search for the commits of a flow branch starts, which commits it may take and the flow branch it belongs to.
 */
final class SearchOptions {
    @Nullable final ObjectId start;
    @Nullable final Set allowed;
    @Nullable final Branch headRef;

    SearchOptions(@Nullable ObjectId start, @Nullable Set allowed, @Nullable Branch headRef) {
        this.start = start;
        this.allowed = allowed;
        this.headRef = headRef;
    }

    @NotNull
    NodeVisitor getVisitor() {
        return new ClassifyingVisitor(this);
    }

    /**
     * @return the stronger of both verdicts: an exclusion beats a merge, a merge beats a plain visit
     */
    @NotNull
    static Verdict combine(@NotNull Verdict verdict, @Nullable Verdict old) {
        if (old == null) {
            return verdict;
        }
        return rank(old) > rank(verdict) ? old : verdict;
    }

    private static int rank(@NotNull Verdict verdict) {
        return switch (verdict) {
            case EXCLUDED -> 3;
            case MERGE -> 2;
            case VISIT -> 1;
            case IGNORED -> 0;
        };
    }
}
