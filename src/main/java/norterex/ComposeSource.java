/*
 * Repository feature context exposing a source commit builder and a raw set of paths.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ComposeSource extends RepoFeatureContext {
    @NotNull
    CommitNetBuilder getSourceRef();

    @NotNull
    Set getPaths();
}
