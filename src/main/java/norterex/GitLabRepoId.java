/*
 * Identifies a GitLab project by owner and name. The parent receives a reference built from the
 * names as given, while the fields keep lowercase copies that every getter uses. For owner Dev and
 * name Core, the reference text is Dev/repos/Core, but getRepository returns dev/core.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitLabRepoId extends RepoId {
    private final String owner;
    private final String name;

    public GitLabRepoId(@NotNull String owner, @NotNull String name) {
        super(ContextRef.fromString(owner + "/repos/" + name), true);
        this.owner = owner.toLowerCase();
        this.name = name.toLowerCase();
    }

    @Override
    @NotNull
    public String getHost() {
        // Returns the lowercased project name, not a server name.
        String name = this.name;
        if (name == null) {
            throw new IllegalStateException();
        } else {
            return name;
        }
    }

    @Override
    public String getOwner() {
        return this.owner;
    }

    @Override
    public String getRepository() {
        return this.owner + "/" + this.name;
    }

    @Override
    public String getScheme() {
        return this.owner + "/" + this.name;
    }

    @NotNull
    public String getOwnerName() {
        String owner = this.owner;
        if (owner == null) {
            throw new IllegalStateException();
        } else {
            return owner;
        }
    }

    @NotNull
    public String getServerKey() {
        // Same value as getHost, the lowercased name.
        return getHost();
    }

    @NotNull
    public String getProjectPath() {
        // Project path, scheme, web path and display name all equal the owner/name form from
        // getRepository.
        return getRepository();
    }

    /** The project's path below the server's web URL. */
    @NotNull
    public String getWebPath() {
        return getRepository();
    }

    /** The project as GitLab shows it: {@code owner/name}. */
    @NotNull
    public String getDisplayName() {
        return getRepository();
    }
}
