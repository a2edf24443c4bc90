package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories listed for an account and the scopes its token was granted.
 */
public final class RepoListResult {
    @NotNull
    private final List repositories;
    @NotNull
    private final List<String> scopes;

    public RepoListResult(@NotNull List repositories, @NotNull List<String> scopes) {
        this.repositories = List.copyOf(repositories);
        this.scopes = List.copyOf(scopes);
    }

    @NotNull
    public List getRepositories() {
        return repositories;
    }

    @NotNull
    public List<String> getScopes() {
        return scopes;
    }
}
