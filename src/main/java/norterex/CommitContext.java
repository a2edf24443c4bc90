package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the AI commit message generation needs of the place it is started from: the repository state and the AI client.
 */
public interface CommitContext {
    @Nullable
    RepoState getState();

    @Nullable
    AiClient getClient();
}
