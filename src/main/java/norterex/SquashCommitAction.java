package norterex;

import java.util.List;

class SquashCommitAction extends BackgroundTask {
  final SquashDialog job;
  final RefreshSink callback;
  final GraphCommitInfo firstCommit;
  final List commits;
  final AbstractCommitSquasher owner;

  SquashCommitAction(final AbstractCommitSquasher owner, final SquashDialog dlg, final RefreshSink refreshSink, final GraphCommitInfo firstCommit, final List commits) {
    this.owner = owner;
    job = dlg;
    callback = refreshSink;
    this.firstCommit = firstCommit;
    this.commits = commits;
  }

  @Override
  protected void run() {
    final String message = Assertions.assertNotNull(job.getMessage());
    final PersonIdent authorship = job.getAuthorship();
    final TaskContext context = owner.context;
    callback.refresh(owner.createSquashCommit(firstCommit, (GraphCommitInfo) commits.getLast(), message, authorship, context), new TaskOptions("Squash Commits"));
  }
}
