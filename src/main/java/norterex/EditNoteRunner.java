/*
 * Replaces the text of an existing GitLab note. The factory stores the event and the new body
 * here, and once the base runner has built a project client, runAction sends both to editNote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditNoteRunner extends GitLabActionRunner {
    final ProjectEvent event;
    /**
     * Replacement text, passed unchanged to editNote.
     */
    final String body;

    EditNoteRunner(GitLabActionFactory factory, AppServices services, ProjectEvent n, String body) {
        super(services);
        this.event = n;
        this.body = body;
    }

    @Override
    protected void runAction(@NotNull RepoRef repoRef, @NotNull GitLabProjectClient glProject, @NotNull GitRepository gitRepository, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier, @NotNull LocalChangeListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) {
        glProject.editNote(event, body);
    }
}
