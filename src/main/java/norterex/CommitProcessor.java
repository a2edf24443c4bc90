/*
 * Per-commit callback for NodeCache walks, given graph access for the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitProcessor {

  boolean process(@NotNull Commit3 node, @NotNull CommitGraphAccess visitor) throws GitException;

}
