/*
 * Fetches a chosen list of branches from one remote, each into its remote-tracking branch under
 * that remote. It then tells the notifier that the model's remote refs changed. Its only reported
 * target is the model's repository. The client environment is opened just for the fetch and closed
 * before the notification is sent.
 */
package norterex;

import java.util.ArrayList;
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
  private final FetchRemote remoteBranch;

  public FetchBranchesOperation(@NotNull List branches, @NotNull Model model, @NotNull FetchRemote remoteBranch) {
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
      // each branch into its remote-tracking branch, which the remote's own refspecs do not cover
      final List<Branch> refSpecs = new ArrayList<>();
      for (Branch branch : (List<Branch>) branches) {
        // Each refspec joins the branch's own name and the name Branch.of gives it under the
        // remote's ref storage with a colon, as source:destination.
        refSpecs.add(Branch.create(branch.getName() + ":" + Branch.of(remoteBranch.getRefStorage(), branch).getName()));
      }
      repository.getFetcher().fetchList(remoteBranch.getRefStorage(), refSpecs, false, 0, outputSink.getOutput(), progress);
    }

    notifier.notifyChanged(new NodeInfo(model, ContextRef.REMOTE), AccessMode.NORMAL, false);
    return null;
  }
}
