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

    public RepositoryRef(@Nullable RepoId repoId, @NotNull ProviderSite site) {
        this.repoId = repoId;
        this.site = site;
    }

    @Nullable
    public RepoId getRepoId() {
        return repoId;
    }

    @Nullable
    public RepoId getRepository() {
        return repoId;
    }

    @Nullable
    public RepoId getSettings() {
        return repoId;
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
        return Objects.equals(repoId, other.repoId) && site.equals(other.site);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repoId, site);
    }

    @Override
    public String toString() {
        return repoId + " on " + site;
    }
}
