package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs the refs of a graph row that are drawn as one label, such as a local branch and its upstream.
 */
public interface RefPairFactory {
    /** A factory that pairs no refs. */
    @NotNull
    static RefPairFactory create() {
        return commit -> List.of();
    }

    @NotNull
    List<RefPair> createRefPairs(@NotNull Commit commit);
}
