/*
 * Background task run from the comment dialog. It builds the provider's source action with the
 * entered comment, which may be null. It wraps the action in a DelegatingOperation keyed by the
 * source's key and runs it through the environment's operation runner, titled with the action
 * label and request title.
 */
package norterex;

class RejectCommentTask extends BackgroundTask {
    final PullRequestCommentDialog dialog;
    final UiContext uiContext;
    final PullRequestRejectCommand command;

    RejectCommentTask(PullRequestRejectCommand command, PullRequestCommentDialog dialog, UiContext uiContext) {
        this.command = command;
        this.dialog = dialog;
        this.uiContext = uiContext;
    }

    @Override
    protected void run() {
        String comment = this.dialog.getComment();
        TaskOptions options = new TaskOptions(this.command.provider.getActionLabel() + " " + this.command.provider.getRequestTitle());
        ActionRunner runner = this.command.actionFactory.createSourceAction(this.command.source, comment, this.command.serviceContext, this.command.actionContext, this.command.services, this.uiContext);
        this.command.environment.getOperationRunner().run(new DelegatingOperation(this.command.serviceContext, this.command.source.getKey(), runner, this.command.actionContext, this.uiContext), options);
    }
}
