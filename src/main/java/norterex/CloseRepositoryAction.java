/*
 * Background task that, when run, queues a DelegatingCommand built from itself and the file model
 * on the action context's task queue. The constructor only copies its arguments into final fields,
 * and run reads just the context, files and provider.
 */
package norterex;

class CloseRepositoryAction extends BackgroundTask {
  final ActionContext context;
  final Model files;
  final Branch branch;
  final PushTarget target;
  final ThrowingRunnable onClose;
  final GitRepository repository;
  final UiContext callback;
  final Provider provider;

  CloseRepositoryAction(CreatePullRequestAction owner, ActionContext context, Model files, Branch branch, PushTarget target, ThrowingRunnable onClose, GitRepository repository, UiContext callback, Provider provider) {
    this.context = context;
    this.files = files;
    this.branch = branch;
    this.target = target;
    this.onClose = onClose;
    this.repository = repository;
    this.callback = callback;
    this.provider = provider;
  }

  @Override
  protected void run()  {
        // The task label joins "Close " and the provider's name with no other formatting.
        context.getTaskQueue().schedule(new DelegatingCommand(this, this.files), new TaskOptions("Close " + this.provider.getName()));
     }
  }
