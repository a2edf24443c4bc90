/*
 * Task callback that writes its output nowhere and adds nothing in its own error hook, while the
 * base class still reports errors; a progress node handed to it throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ErrorOnlyTaskCallback extends TaskCompletionCallback {
    ErrorOnlyTaskCallback(RepositoryController owner, RepositoryPhase phase, Runnable onCancel, RepositoryController ctrl) {
        super(phase, onCancel, ctrl);
    }

    @Override
    public void handleNode(ProgressNode node) {
        throw new GitRuntimeException();
    }

    @Override
    public TaskResultSink getResultSink() {
        return new NoOpTaskResultSink(this);
    }

    @Override
    protected void handleError(final @NotNull GitException exception) {
    }

}
