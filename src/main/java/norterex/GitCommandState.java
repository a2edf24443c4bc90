package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a Git command ended, handed to the environment extensions when it has finished.
 */
public final class GitCommandState {
    private final TransportResult result;

    public GitCommandState(@NotNull TransportResult result) {
        this.result = result;
    }

    @NotNull
    public TransportResult getResult() {
        return result;
    }
}
