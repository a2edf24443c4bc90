/*
 * Strategy for the router's load. acceptCandidate asks a site handler to claim a repository, and
 * acceptLoad asks the main source; isTrue throws IllegalStateException on a false condition.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface Check {
    static void isTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed");
        }
    }

    static void isTrue(boolean condition, @NotNull String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * nb is null when the router is only telling a handler that it was not chosen.
     */
    boolean acceptCandidate(@NotNull ProviderHandler handler, @Nullable SiteIndex nb) throws MissingObjectException;

    boolean acceptLoad(@NotNull PullRequestReviewProvider updater, boolean doit) throws GitException;
}
