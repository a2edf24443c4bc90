/*
 * Fetches every branch of a remote in one job using an explicit forced refspec. It then tells
 * listeners that the remote node of the model changed.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FetchRemoteBranchOperation implements Job {

  private final Model model;
  private final FetchRemote remoteBranch;

  public FetchRemoteBranchOperation(@NotNull Model model, @NotNull FetchRemote remoteBranch) {
    this.model = model;
    this.remoteBranch = remoteBranch;
  }

  @Override
  @NotNull
  public Set getTargets() {
    // The job claims only the model's repository as its target.
    Set set = Collections.singleton(model.getRepository());
    return set;
  }

  @Override
  public Result execute(@NotNull ClientEnvironmentFactory factory,
      @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier, @NotNull Progress progress,
      @NotNull CancelToken cancelToken) throws GitException {
    try (GitRepository repository = factory.createClientEnvironment(model)) {
      // all branches of the remote into remote-tracking branches, also where the remote's own refspecs cover fewer
      final String refSpec = "+" + Branch.R_HEADS + "*:" + Branch.remoteBranch(remoteBranch.getRefStorage().getName(), "*").getName();
      // The forced refspec is the single entry of the fetch list.
      repository.getFetcher().fetchList(remoteBranch.getRefStorage(), List.of(Branch.create(refSpec)), false, 0, outputSink.getOutput(), progress);
    }

    // The notification is sent after the repository is closed, once the fetch call has returned.
    notifier.notifyChanged(new NodeInfo(model, ContextRef.REMOTE), AccessMode.NORMAL, false);
    
    return null;
  }

}
