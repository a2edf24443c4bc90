package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * A GitLab project, identified by its path with namespace, e.g. {@code group/subgroup/project}.
 */
public class GitLabProject extends GitLabRepoId {
    @NotNull
    private final String pathWithNamespace;

    public GitLabProject(@NotNull ContextRef pathWithNamespace) {
        this(pathWithNamespace.getPath());
    }

    public GitLabProject(@NotNull String pathWithNamespace) {
        super(namespaceOf(pathWithNamespace), nameOf(pathWithNamespace));
        this.pathWithNamespace = pathWithNamespace;
    }

    @NotNull
    private static String namespaceOf(@NotNull String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    @NotNull
    private static String nameOf(@NotNull String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The groups and subgroups the project is in. */
    @NotNull
    public String getNamespace() {
        return namespaceOf(pathWithNamespace);
    }

    @NotNull
    public String getDisplayName() {
        return pathWithNamespace;
    }

    /** The project's id in the URLs of GitLab's REST API: its URL-encoded path with namespace. */
    @NotNull
    public ApiPath getApiPath() {
        return new ApiPath(URLEncoder.encode(pathWithNamespace, StandardCharsets.UTF_8), "");
    }

    /** The project as a GitLab project, e.g. one that is only known by owner and name. */
    @NotNull
    public static GitLabProject of(@NotNull GitLabRepoId repoId) {
        return repoId instanceof GitLabProject project ? project : new GitLabProject(repoId.getRepository());
    }

    @NotNull
    public ContextRef getPath() {
        return ContextRef.parse(pathWithNamespace);
    }

    /**
     * A resource of the project in GitLab's REST API, relative to {@code projects/}.
     */
    public static final class ApiPath {
        @NotNull
        private final String projectId;
        @NotNull
        private final String suffix;

        ApiPath(@NotNull String projectId, @NotNull String suffix) {
            this.projectId = projectId;
            this.suffix = suffix;
        }

        @NotNull
        public ApiPath append(@NotNull String resource) {
            if (resource.isEmpty()) {
                return this;
            }
            return new ApiPath(projectId, suffix.isEmpty() ? resource : suffix + "/" + resource);
        }

        /** The encoded path, e.g. {@code group%2Fproject/merge_requests}. */
        @NotNull
        public String encoded() {
            return suffix.isEmpty() ? projectId : projectId + "/" + suffix;
        }
    }
}
