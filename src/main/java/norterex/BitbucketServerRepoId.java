package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository on a Bitbucket Server: the key of its project and its slug.
 */
public final class BitbucketServerRepoId extends RepoId {
    @NotNull
    private final String projectKey;
    @NotNull
    private final String slug;

    public BitbucketServerRepoId(@NotNull String projectKey, @NotNull String slug) {
        // The context path joins key and slug with the REST API's "/repos/" segment: project "PRJ"
        // and slug "app" give "PRJ/repos/app".
        super(ContextRef.of(projectKey + "/repos/" + slug), true);
        this.projectKey = projectKey;
        this.slug = slug;
    }

    @Override
    public String getScheme() {
        return getDisplayName();
    }

    @Override
    @NotNull
    public String getHost() {
        return slug;
    }

    @Override
    @NotNull
    public String getOwner() {
        return projectKey;
    }

    @Override
    @NotNull
    public String getRepository() {
        return getDisplayName();
    }

    @NotNull
    public String getProjectKey() {
        return projectKey;
    }

    @NotNull
    public String getSlug() {
        return slug;
    }

    @NotNull
    public String getName() {
        return slug;
    }

    @NotNull
    public String getDisplayName() {
        // No "/repos/" segment here: the same repository shows as "PRJ/app".
        return projectKey + "/" + slug;
    }

    /** The path of the repository below {@code projects/} of the REST API, to resolve the API paths against. */
    @NotNull
    public FilePath getPathResolver() {
        return getOriginalPath();
    }
}
