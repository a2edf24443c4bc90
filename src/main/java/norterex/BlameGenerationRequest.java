package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for the graph of a repository to be built: the repository it is built for.
 */
public final class BlameGenerationRequest {
    @NotNull
    private final RepoLocation request;

    public BlameGenerationRequest(@NotNull RepoLocation request) {
        this.request = request;
    }

    @NotNull
    public RepoLocation getRequest() {
        return request;
    }
}
