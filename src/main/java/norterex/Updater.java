/*
 * Callback that applies branch refs from a remote to a graph cache and commit net. NONE accepts
 * every call and does nothing.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface Updater {
    void update(@NotNull Set branchRefs, @NotNull RemoteInfo remote, @NotNull Changes changes, @NotNull CacheWalker graphCache, @NotNull CommitNetBuilder commitNet) throws GitException;

    Updater NONE = ( branchRefs,  remote,  changes,  graphCache,  commitNet) -> {
   };
}
