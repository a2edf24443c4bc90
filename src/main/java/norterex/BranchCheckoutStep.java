/*
 * Does the checkout work for a BranchCheckoutOperation. It can first merge the tracked branch,
 * stashing local changes on demand, and then update the remote-tracking ref. After that it checks
 * out the ref through CheckoutActionsHelper.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BranchCheckoutStep extends RepositoryStep {

  final GitRepository environment;
  final CommandOutputSink refs;
  final NodeHandle branch;
  final BranchCheckoutOperation command;

  BranchCheckoutStep(BranchCheckoutOperation command, GitRepository environment, CommandOutputSink refs, NodeHandle branch) {
    this.command = command;
    this.environment = environment;
    this.refs = refs;
    this.branch = branch;
  }

  @Override
  public boolean runCheckout(@NotNull GitRepository repo, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier, @NotNull Progress monitor, @NotNull CancelToken cancelToken) throws GitException {
    if (this.command.mergeTrackedBranch) {
      // update the branch from its tracked branch, stashing local changes on demand
      var stashOperation = StashOnDemandOperation.create("Checkout", environment, refs.getOutput(), true, true, monitor, command.stashSettings, command.uiContext,
          (proceedOption, repository, reporter, progressHandle) -> repository.createTagOperations().merge(command.branch, null, proceedOption == ProceedOption.yes, false, true, reporter, progressHandle));
      // The stash-and-merge runs before the ref lookup below, so the remote-tracking update
      // follows the merge.
      stashOperation.run();

      // The branch's remote entry is read through a newly opened handle. With no entry or no
      // peeled branch, the update is skipped.
      RefEntry refEntry = RemoteInfo.read(environment.openHandle()).findBranchEntry(command.branch);
      Branch remoteTrackingBranch = refEntry != null ? refEntry.getPeeled() : null;
      if (remoteTrackingBranch != null) {
        var blameOperations = environment.createBlameOperations();
        blameOperations.update(remoteTrackingBranch, refs.getOutput());
      }
    }

    // This runs whether or not the merge branch was taken. The step always reports true, so a
    // failure shows up only as a thrown GitException.
    CheckoutActionsHelper.checkoutRef(command.branch, false, null, false, null, branch, environment, refs, notifier, "Checkout", command.stashSettings, null, null, command.policy, monitor, cancelToken, command.uiContext);
    return true;
  }


}
