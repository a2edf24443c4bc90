/*
 * Offers a Fetch More action for a remote. A background job lists the remote's refs and subtracts
 * those already present locally. A dialog then lets the user pick what to fetch, and
 * FetchMoreAction runs that fetch. Enablement and visibility depend on the event's model, the
 * selected remote and the remote context.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FetchMoreCommand extends ConfigAction {

  /**
   * Extra ref prefixes below refs/ that are listed and offered besides branches. They are read
   * from a comma-separated setting, and the default yields the single prefix "changes/".
   */
  private static final List ADDITIONAL_REFS = StringUtil.split(
      LicenseSettings.getString("fetch.more.additionalRefs", "changes/"), ",", false);

  public FetchMoreCommand(@NotNull RepositoryActionHost host, @NotNull AppContext context) {
    super(host, context);
  }

  @Override
  public boolean isEnabled(@NotNull ActionEvent event) {
    if (event.getModel() == null) {
      return false;
    }
    ActionScope scope = event.getScope();
    // With a remote selected in the scope, the action is enabled only when that selection resolves
    // to a remote.
    if (scope.isSelected(SelectionKind.remote)) {
      return scope.getRemote((FetchRemote) null) != null;
    }
    return event.getRemoteContext().hasRemote();
  }

  @Override
  public boolean isVisible(@NotNull ActionEvent event) {
    // In a popup the action shows only on a selected remote; elsewhere visibility follows
    // enablement.
    if (event.isPopup()) {
      return event.getScope().isSelected(SelectionKind.remote);
    }
    return isEnabled(event);
  }

  @Override
  public void perform(@NotNull ActionEvent event) {
    ActionScope scope = event.getScope();
    // The context's remote is passed as the fallback when the scope names no remote.
    FetchRemote remoteBranch = scope.getRemote(event.getRemoteContext().getRemote());
    if (remoteBranch == null) {
      event.showError("Select the remote to fetch from.");
      return;
    }
    
    Model model = Assertions.assertNotNull(event.getModel());
    RefStorage refStorage = remoteBranch.getRefStorage();
    
    // Refs are listed inside the job, with the repository closed before it returns. The returned
    // callback then shows the outcome in the dialog context.
    actionHost.getJobRunner().submit((factory, progress, cancelToken, uiContext) -> {
      Set newRefs;
      boolean hasOtherRefs;
      try (GitRepository repository = factory.createClientEnvironment(model)) {
        newRefs = collectNewRefs(model, refStorage, repository, cancelToken);
        // Other refs in the repository keep the dialog open even when no new refs were found.
        hasOtherRefs = repository.getRefState().getRefs().getOtherRefs().size() >= 1;
      }
      return dialogContext -> {
        if (newRefs.isEmpty() && !hasOtherRefs) {
          Dialogs.showInformation("sgRemoteFetchMoreNoMoreBranches",
            Messages.fetchMoreTitle(), "There are no more remote branches to fetch.",
            "All branches which are present in the remote repository are already locally present as well.",
            false, dialogContext);
        } else {
          FetchMoreDialog dialog = new FetchMoreDialog(newRefs, hasOtherRefs, appContext.getFetchSettings().getValue(), dialogContext);
          dialog.show(new FetchMoreAction(this, dialog, model, remoteBranch));
        }
      };
    });
  }

  @NotNull
  private Set collectNewRefs(@NotNull RepoRef repo, @NotNull RefStorage refStorage, @NotNull GitRepository repository,
                        @NotNull CancelToken cancelToken)
      throws GitException {
    Set result = new HashSet();

    List prefixes = new ArrayList();
    // Any refspec source under refs/heads/ collapses to that one prefix; other sources are used as
    // they stand. Duplicate prefixes are listed again, but the result set keeps each ref once.
    for (RefSpec refSpec : refStorage.getRefSpecs()) {
      String source = refSpec.getSource();
      if (source.startsWith("refs/heads/")) prefixes.add("refs/heads/");
      else prefixes.add(source);
    }
    // Without refspecs, one listing with an empty matcher still runs.
    if (prefixes.isEmpty()) prefixes.add("");

    for (String matcher : (List<String>) prefixes) {
      // prepare lister to query refs
      RemoteRefLister lister = new RemoteRefLister(
          repository.getCommandFactory(), repository.getConfig(),
          repository.getWorkingDirectory(), repository.getGitExecutable().getConfig());

      // list refs from the remote
      Set remoteRefs = new HashSet();
      remoteRefs.addAll(lister.listRefs(refStorage, matcher, OutputMode.CAPTURE, cancelToken).getRefs());
      // Each additional prefix is queried separately; with the default that is refs/changes/.
      for (String additionalRef : (List<String>) ADDITIONAL_REFS) {
        remoteRefs.addAll(lister.listRefs(refStorage, "refs/" + additionalRef, OutputMode.CAPTURE, cancelToken).getRefs());
      }

      // collect the refs which are already present locally
      Set localRefs = new HashSet();
      // Local branches that track this remote count as present through their remote counterpart.
      for (Branch branch : (List<Branch>) BranchListing.allBranches(repository.getRefState())) {
        UserIdentity tracking = branch.getTracking();
        if ((tracking != null) && Objects.equals(tracking.getName(), refStorage.getName())) {
          localRefs.add(Branch.remoteCounterpart(branch));
        }
      }
      for (String additionalRef : (List<String>) ADDITIONAL_REFS) {
        // Local refs under each additional prefix for this remote also count as present. The
        // prefix is built as a remote branch name, and its leading refs/ is dropped before
        // matching.
        for (Object element : BranchListing.withPrefix(
          Branch.createRemote(refStorage.getName(), additionalRef).getFullName().substring("refs/".length()),
          BranchList.create(repository.getRefState().getRefs(), false))) {
          Branch localBranch = (Branch) element;
          localRefs.add(Branch.create("refs/" + localBranch.getRelativeName()));
        }
      }

      // find the difference


      for (Branch branch : (Set<Branch>) remoteRefs) {
        // A ref is kept when it is missing locally and is either a branch or has a name starting
        // with an additional prefix, for example changes/ with the default.
        if (localRefs.contains(branch)) continue;
        boolean relevant = branch.isBranch();
        for (String additionalRef : (List<String>) ADDITIONAL_REFS) {
          relevant |= branch.getName().startsWith(additionalRef);
        }
        if (!relevant) continue;

        result.add(branch);
      }
    }

    return result;
  }

}
