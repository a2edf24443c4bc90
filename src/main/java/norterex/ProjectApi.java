/*
 * Builds a fixed map of named REST resources from a project's API path. It currently holds only
 * "pipelines", whose path is the project's API path with "pipelines" appended and then encoded.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The REST resources of one GitLab project by name, as paths relative to {@code projects/}.
 */
public final class ProjectApi {
    @NotNull
    private final Map<String, Resource> resources;

    public ProjectApi(@NotNull GitLabProject project) {
        final GitLabProject.ApiPath base = project.getApiPath();
        // Map.of gives an immutable map, so callers of getConfig cannot change it.
        this.resources = Map.of("pipelines", new Resource(base.append("pipelines").encoded()));
    }

    @NotNull
    public Map<String, Resource> getConfig() {
        return resources;
    }

    public static final class Resource {
        @NotNull
        private final String path;

        Resource(@NotNull String path) {
            this.path = path;
        }

        @NotNull
        public String getValue() {
            return path;
        }
    }
}
