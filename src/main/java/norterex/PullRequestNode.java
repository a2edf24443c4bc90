package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An open pull request of a hosting provider, marked on the commit it points to.
 */
public final class PullRequestNode implements OverlapProvider {
    @NotNull
    private final PullRequestSummary summary;
    @NotNull
    private final ObjectId commitId;
    @NotNull
    private final Provider provider;

    public PullRequestNode(@NotNull PullRequestSummary summary, @NotNull ObjectId commitId, @NotNull Provider provider) {
        this.summary = summary;
        this.commitId = commitId;
        this.provider = provider;
    }

    @NotNull
    public PullRequestSummary getSummary() {
        return summary;
    }

    @NotNull
    public ObjectId getCommitId() {
        return commitId;
    }

    @NotNull
    public Provider getProvider() {
        return provider;
    }

    @Override
    public EdgeStyle getRevision() {
        return EdgeStyle.ringStyle;
    }

    // nodes are made only for the open pull requests a provider has loaded
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String toString() {
        return provider.getName() + " #" + summary.getNumber() + " " + summary.getTitle();
    }
}
