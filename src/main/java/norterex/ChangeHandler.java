/*
 * Contract for handling a commit against an anchor map, plus two reference lookups, each of which
 * may return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeHandler {
    
    void process(@NotNull CommitId change, @NotNull AnchorMap record);

    @Nullable
    Anchor resolve(@NotNull RepoRef refRef, @NotNull ResolveSpec refQuery);

    @Nullable
    LogRefCategory resolveAlt(@NotNull RepoRef refRef, @NotNull RefTreeCategory refSpec);

}
