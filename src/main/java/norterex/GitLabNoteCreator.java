package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the API clients of GitLab projects on one site.
 */
public interface GitLabNoteCreator extends NoteCreator {
    @NotNull
    GitLabProjectClient create(@NotNull GitLabProject project);
}
