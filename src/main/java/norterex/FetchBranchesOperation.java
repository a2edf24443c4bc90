package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the chosen branches from a remote.
 */
class FetchBranchesOperation implements Job {

  private final List branches;
  private final Model model;
  private final RemoteBranch2 remoteBranch;

  public FetchBranchesOperation(@NotNull List branches, @NotNull Model model, @NotNull RemoteBranch2 remoteBranch) {
    this.branches = branches;
    this.model = model;
    this.remoteBranch = remoteBranch;
  }

  @Override
  @NotNull
  public Set getTargets() {
    return Collections.singleton(model.getRepository());
  }

  @Override
  public Result execute(@NotNull ClientEnvironmentFactory factory,
      @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier, @NotNull Progress progress,
      @NotNull CancelToken cancelToken) throws GitException {
    try (GitRepository repository = factory.createClientEnvironment(model)) {
      repository.getFetcher().fetchList(remoteBranch.getRefStorage(), branches, false, 0, outputSink.getOutput(), progress);
    }

    notifier.notifyChanged(new NodeInfo(model, ContextRef.REMOTE), AccessMode.NORMAL, false);
    return null;
  }
}
