/*
 * Deletes one GitLab note. The factory wraps the event in this runner, and once the base runner
 * has built a project client, runAction passes the event to that client's deleteNote.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class DeleteNoteRunner extends GitLabActionRunner {
    final ProjectEvent event;

    DeleteNoteRunner(GitLabActionFactory factory, AppServices services, ProjectEvent n) {
        super(services);
        event = n;
    }

    @Override
    protected void runAction(@NotNull RepoRef repoRef, @NotNull GitLabProjectClient glProject, @NotNull GitRepository gitRepository, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier, @NotNull LocalChangeListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException {
        // An IOException from the client propagates through the base runner's execute and run.
        glProject.deleteNote(event);
    }
}
