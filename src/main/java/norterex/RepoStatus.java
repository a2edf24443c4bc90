package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How far the current branch of a repository is ahead of and behind its upstream.
 */
public final class RepoStatus {
    private final int ahead;
    private final int behind;
    private final @Nullable Branch remote;

    public RepoStatus(int ahead, int behind, @Nullable Branch remote) {
        this.ahead = ahead;
        this.behind = behind;
        this.remote = remote;
    }

    public int getAhead() {
        return ahead;
    }

    public int getBehind() {
        return behind;
    }

    @Nullable
    public Branch getRemote() {
        return remote;
    }
}
