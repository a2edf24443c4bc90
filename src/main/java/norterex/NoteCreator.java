package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Single-method interface, so it can be supplied as a lambda.
 */
public interface NoteCreator {
    /**
     * Creates a GitLabProjectClient for the given ProjectContext.
     *
     * @param projectContext the ProjectContext to create the client for
     * @return the GitLabProjectClient
     * @throws GitException if an error occurs during client creation
     */
    GitLabProjectClient create(@NotNull GitLabProject projectContext) throws GitException;
}
