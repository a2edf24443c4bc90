/*
 * Ties a GitLab project id to a remote name, a location and an optional fork, and exposes them
 * through HostedRepository. Owner and repository name come from the wrapped GitLabRepoId, so both
 * are lowercase.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabRemoteLocation implements HostedRepository {
    private final GitLabRepoId repository;
    private final String remoteName;
    private final Location location;
    private final GitLabRepoId fork;

    public GitLabRemoteLocation(@NotNull GitLabRepoId repository, @Nullable String remoteName, @NotNull Location location, @Nullable GitLabRepoId fork) {
        this.repository = repository;
        this.remoteName = remoteName;
        this.location = location;
        this.fork = fork;
    }

    @Override
    public String toString() {
        // Renders as the remote name, a slash, then the id's own string form.
        return this.remoteName + "/" + this.repository;
    }

    @Override
    @NotNull
    public Location getLocation() {
        // The getters marked NotNull throw IllegalStateException instead of returning null.
        Location location = this.location;
        if (location == null) {
            throw new IllegalStateException();
        } else {
            return location;
        }
    }

    @Override
    @NotNull
    public String getOwner() {
        String s = this.repository.getOwner();
        if (s == null) {
            throw new IllegalStateException();
        } else {
            return s;
        }
    }

    @Override
    @NotNull
    public String getRepositoryName() {
        // The id's getHost returns its lowercased project name, so an id built from Dev and Core
        // yields core here.
        String s = this.repository.getHost();
        if (s == null) {
            throw new IllegalStateException();
        } else {
            return s;
        }
    }

    @NotNull
    public GitLabRepoId getRepository() {
        GitLabRepoId repository = this.repository;
        if (repository == null) {
            throw new IllegalStateException();
        } else {
            return repository;
        }
    }

    @Nullable
    public GitLabRepoId getFork() {
        // Null when no fork was given.
        return this.fork;
    }
}
