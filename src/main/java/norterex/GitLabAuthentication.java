package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The token a GitLab account signs in with and what stores the account when the token changed.
 */
public final class GitLabAuthentication extends ProjectContext {
    public GitLabAuthentication(@NotNull TokenResult token, @NotNull ResultWriter writer) {
        super(token, writer);
    }
}
