/*
 * Adapts the message-edit base to commits given as CommitRef. rewriteMessage queues a NoticeTask
 * on the action environment's queue, and startEditor builds an EditMessageCommand job. Both cast
 * the incoming GraphCommitInfo to CommitRef, so callers must pass CommitRef instances or a
 * ClassCastException follows.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepoTaskFactory extends EditMessageBase {
    final ActionEnvironment taskHost;
    final CommitRef repoRef;
    final ActionContext context3;
    final EditMessageAction owner;

    RepoTaskFactory(EditMessageAction owner, TaskContext taskContext, DialogFactory dialogs, ActionEnvironment taskHost, CommitRef repoRef, ActionContext context3) {
        super(taskContext, dialogs);
        this.owner = owner;
        this.taskHost = taskHost;
        this.repoRef = repoRef;
        this.context3 = context3;
    }

    protected void enqueueNotice(@NotNull CommitRef commit, @NotNull String title) {
        if (commit == null) {
            reportNullValue(0);
        }
        if (title == null) {
            reportNullValue(1);
        }

        // The notice carries the commit's repository and ID, the title, and the commit itself.
        taskHost.getQueue().add(new NoticeTask(this,
                commit.getRepository(),
                commit.getId(),
                title,
                commit
        ));
    }

    protected Job createTask(@NotNull CommitRef commit, @NotNull String message, @NotNull TaskContext taskContext, @NotNull Runnable completionCallback) {
        if (commit == null) {
            reportNullValue(2);
        }
        if (message == null) {
            reportNullValue(3);
        }
        if (taskContext == null) {
            reportNullValue(4);
        }
        if (completionCallback == null) {
            reportNullValue(5);
        }

        // The job gets the commit's repository and ID, the new message, the task context and the
        // completion callback. The fifth argument is null and the last is the environment's
        // context.
        return new EditMessageCommand(
                commit.getRepository(),
                commit.getId(),
                message,
                taskContext,
                null,
                completionCallback,
                taskHost.getContext()
        );
    }

    @Override
    protected Job startEditor(@NotNull GraphCommitInfo commitInfo, @NotNull String message, @NotNull TaskContext taskContext, @NotNull Runnable runnable) {
        return createTask((CommitRef) commitInfo, message, taskContext, runnable);
    }

    @Override
    protected void rewriteMessage(@NotNull GraphCommitInfo commitInfo, @NotNull String message) {
        enqueueNotice((CommitRef) commitInfo, message);
    }

    private static void reportNullValue(int argIndex) {
        final Object[] parameters = new Object[1];
        switch (argIndex) {
            case 1:
            case 3:
                parameters[0] = "1";
                break;
            case 4:
                parameters[0] = "2";
                break;
            case 5:
                parameters[0] = "3";
                break;
            default:
                parameters[0] = "0";
                break;
        }
        final String formattedMessage = String.format("Argument %s for @NotNull parameter must not be null", parameters);
        throw new IllegalArgumentException(formattedMessage);
    }
}
