/*
 * Pairs an optional repository id with the provider site it came from, and carries three mutable
 * listing flags. Several getters return the same two fields under different names. The getters for
 * the id may return null, and the generic ones cast the id to whatever RepoId subtype the caller
 * expects.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository on a hosting provider together with the configured site it was found on.
 */
public final class RepositoryRef {
    @Nullable
    private final RepoId repoId;
    @NotNull
    private final ProviderSite site;
    private boolean own;
    private boolean top;
    private boolean starred;

    public RepositoryRef(@Nullable RepoId repoId, @NotNull ProviderSite site) {
        this.repoId = repoId;
        this.site = site;
    }

    @Nullable
    public RepoId getRepoId() {
        return repoId;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends RepoId> T getRepository() {
        // The cast is unchecked, so a caller expecting another subtype gets a ClassCastException
        // at its own assignment, not here.
        return (T) repoId;
    }

    @Nullable
    public RepoId getSettings() {
        return repoId;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends RepoId> T getRepo() {
        return (T) repoId;
    }

    @Nullable
    public RepoId getProject() {
        return repoId;
    }

    @NotNull
    public String getName() {
        // Without an id, the site's display name is used, so the name is never null.
        return repoId != null ? repoId.getRepository() : site.getDisplayName();
    }

    @NotNull
    public ProviderSite getId() {
        return site;
    }

    @NotNull
    public ProviderSite getProvider() {
        return site;
    }

    @NotNull
    public ProviderSite getHostConfig() {
        return site;
    }

    @NotNull
    public ProviderSite getCredentialKey() {
        return site;
    }

    // the filters of a repository listing: which groups of repositories are shown
    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    @NotNull
    public ProviderSite getSite() {
        return site;
    }

    @NotNull
    public ProviderSite getProviderSite() {
        return site;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RepositoryRef)) {
            return false;
        }
        final RepositoryRef other = (RepositoryRef) o;
        // The flags own, top and starred are left out, so two refs that differ only in them are
        // equal and have the same hash.
        return Objects.equals(repoId, other.repoId) && site.equals(other.site);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repoId, site);
    }

    @Override
    public String toString() {
        // A ref without an id prints as "null on " followed by the site.
        return repoId + " on " + site;
    }
}
