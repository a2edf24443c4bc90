/*
 * Tests a node against a match, with a token to cancel the check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitMatcher {
    boolean doesMatch(@NotNull Object node, @NotNull CancelToken token) throws GitException;
}
