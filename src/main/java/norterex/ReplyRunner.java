/*
 * Posts a reply to a merge request discussion. The factory stores the event and the reply text,
 * and runAction passes the event's details and branch to the client built by the base runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReplyRunner extends GitLabActionRunner {
    final ProjectEvent event;
    final String reply;

    ReplyRunner(GitLabActionFactory factory, AppServices services, ProjectEvent n, String reply) {
        super(services);
        event = n;
        this.reply = reply;
    }

    @Override
    protected void runAction(@NotNull RepoRef repoRef, @NotNull GitLabProjectClient glProject, @NotNull GitRepository gitRepository, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier, @NotNull LocalChangeListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) {
        // Only merge request update events are accepted; any other ProjectEvent throws
        // ClassCastException here.
        MergeRequestUpdateEvent mergeRequest = (MergeRequestUpdateEvent)event;

        glProject.replyToDiscussion(mergeRequest.getDetails(), mergeRequest.getBranch(), reply);
    }
}
