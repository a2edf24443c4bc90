/*
 * Holds a commit, its id and a message. run takes the task host from the owner and asks the owner
 * to edit the commit, titled with the commit id, with a supplier that yields the stored message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the editor of a commit's message on the UI thread, filled with the message given.
 */
final class NoticeTask implements Runnable {
    @NotNull
    private final RepoTaskFactory owner;
    @NotNull
    private final ObjectId commitId;
    @NotNull
    private final String message;
    @NotNull
    private final CommitRef commit;

    NoticeTask(@NotNull RepoTaskFactory owner, @NotNull Model repository, @NotNull ObjectId commitId, @NotNull String message,
               @NotNull CommitRef commit) {
        this.owner = owner;
        this.commitId = commitId;
        this.message = message;
        this.commit = commit;
    }

    @Override
    public void run() {
        // The host is read when the task runs, not when it is built.
        final ActionEnvironment host = owner.taskHost;
        owner.performEdit("Edit Message of " + commitId.name(), commit, () -> message, host.getAppContext().getDiffCache(),
                          host.getRefreshSink(), host.getUiContext());
    }
}
