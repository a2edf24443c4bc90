/*
 * Computes repository display state and pushes it into a RepositoryStateListener. The state covers
 * a local-change flag, the branch name, a fourth flag, ahead and behind counts with the remote
 * name, and whether the remote branch tip is missing locally. updateRepositoryState refreshes
 * local state, then counts, then remote state. An instance instead reacts to RepoChange events by
 * forwarding each changed node's state and status record. Every GitRepository opened through a
 * ConfigReader is closed in a finally block, even when git calls throw.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryStateUpdater
implements RepositoryStateChangeListener {
  private static final Logger log = LoggerFactory.getLogger("norterex.repository.details");
  private final RepositoryStateListener stateListener;

  /**
   * The repository is opened, read and closed before anything is reported, so the listener is
   * called only after it is released. If reading throws, nothing is reported.
   */
  public static void updateFromRepository(Path path, ConfigReader configReader, RepositoryStateListener stateListener, CancelToken cancelToken) throws GitException {
    GitRepository gitRepository = configReader.open(new ClientOptions(path));
    RepoStatus repoStatus;
    try {
      repoStatus = RepoStatus.read(gitRepository, cancelToken);
    }
    finally {
      configReader.close(gitRepository);
    }
    RepositoryStateUpdater.reportState(path, repoStatus, stateListener);
  }

  /**
   * onChanged is sent only after the local state has been set.
   */
  public static void updateLocalState(Path path, ChangeFilter changeFilter, GitRepository gitRepository, RepositoryStateListener stateListener, CancelToken cancelToken) throws GitException {
    RepositoryStateUpdater.updateLocalFlags(path, changeFilter, gitRepository, stateListener, cancelToken);
    stateListener.onChanged(path);
  }

  public static void updateRemoteState(Path path, @NotNull ConfigReader configReader, GitRepoContext gitRepoContext, RepositoryStateListener stateListener, CancelToken cancelToken) throws GitException {
    if (configReader == null) {
      RepositoryStateUpdater.reportNull(0);
    }
    boolean hasDiff = RepositoryStateUpdater.hasRemoteDifference(path, configReader, gitRepoContext, cancelToken);
    stateListener.setRemoteDifference(path, hasDiff);
  }

  /**
   * Clears the remote-difference flag for the path without touching git.
   */
  public static void notifyChanged(Path path, RepositoryStateListener stateListener) {
    stateListener.setRemoteDifference(path, false);
  }

  /**
   * Progress text is set before the local and remote phases; the counts are read in between, still
   * under the local message. One ConfigReader serves both the counts and the remote check. All
   * steps use CancelToken.NONE, so this refresh cannot be cancelled.
   */
  public static void updateRepositoryState(@NotNull Path path, @NotNull ChangeFilter changeFilter, @NotNull GitRepository gitRepository, @NotNull RepositoryStateListener stateListener, @NotNull ProgressReporter progressReporter) throws GitException {
    if (path == null) {
      RepositoryStateUpdater.reportNull(1);
    }
    if (changeFilter == null) {
      RepositoryStateUpdater.reportNull(2);
    }
    if (gitRepository == null) {
      RepositoryStateUpdater.reportNull(3);
    }
    if (stateListener == null) {
      RepositoryStateUpdater.reportNull(4);
    }
    if (progressReporter == null) {
      RepositoryStateUpdater.reportNull(5);
    }
    String localMessage = Translations.translate("Updating local state");
    progressReporter.setText(localMessage);
    RepositoryStateUpdater.updateLocalState(path, changeFilter, gitRepository, stateListener, CancelToken.NONE);
    ConfigReader configReader = ConfigReader.create(gitRepository);
    RepositoryStateUpdater.updateFromRepository(path, configReader, stateListener, CancelToken.NONE);
    String remoteMessage = Translations.translate("Updating remote state");
    progressReporter.setText(remoteMessage);
    GitRepoContext gitRepoContext = gitRepository.getFactory();
    RepositoryStateUpdater.updateRemoteState(path, configReader, gitRepoContext, stateListener, CancelToken.NONE);
  }

  /**
   * A node counts as changed when its state is neither null, NONE nor ACTIVE, when an update mode
   * is set, or when either change status is not NONE. Example: state ACTIVE, mode NONE and both
   * statuses NONE give changed false and a last flag of true. A missing branch is sent as an empty
   * name.
   */
  public static void updateFromState(NodeStateSource objectModelProvider, RepositoryStateListener stateListener) {
    Model model = objectModelProvider.getModel();
    RepoState repoState = model.getState();
    ChangeStatus changeStatus = objectModelProvider.getStatus();
    ChangeStatus workStatus = objectModelProvider.getWorkStatus();
    boolean changed = repoState != null && repoState != RepoState.NONE && repoState != RepoState.ACTIVE || objectModelProvider.getUpdateMode() != RepositoryUpdateMode.NONE || changeStatus != ChangeStatus.NONE || workStatus != ChangeStatus.NONE;
    Branch branch = model.getBranch();
    Path path = model.getPath();
    stateListener.setLocalState(path, changed, branch != null ? branch.name() : "", repoState == RepoState.ACTIVE);
  }

  /**
   * A null status reports 0 ahead, 0 behind and a null remote name.
   */
  public static void reportState(@NotNull Path path, @Nullable RepoStatus repoStatus, @NotNull RepositoryStateListener stateListener) {
    if (path == null) {
      RepositoryStateUpdater.reportNull(6);
    }
    if (stateListener == null) {
      RepositoryStateUpdater.reportNull(7);
    }
    stateListener.setCounts(path, repoStatus != null ? repoStatus.getAhead() : 0, repoStatus != null ? repoStatus.getBehind() : 0, repoStatus != null && repoStatus.getRemote() != null ? repoStatus.getRemote().name() : null);
  }

  public RepositoryStateUpdater(RepositoryStateListener stateListener) {
    this.stateListener = stateListener;
  }

  /**
   * Only the null check runs, so added repositories get no state here.
   */
  @Override
  public void onAdded(@NotNull RepoChange repoChange, boolean initial) {
    if (repoChange == null) {
      RepositoryStateUpdater.reportNull(8);
    }
  }

  @Override
  public void onChanged(@NotNull RepoChange repoChange, boolean initial) {
    if (repoChange == null) {
      RepositoryStateUpdater.reportNull(9);
    }
    // Copying into a HashSet drops duplicate paths, so each path is handled once. Paths whose node
    // is not found are skipped entirely. Counts are reported only when a change record exists.
    HashSet<ChangedPath> hashSet = new HashSet<ChangedPath>(repoChange.getPaths());
    for (ChangedPath changedPath : hashSet) {
      ChangedNode changedNode = repoChange.findNode(changedPath.getNodeId());
      if (changedNode == null) continue;
      RepositoryStateUpdater.updateFromState(changedNode, this.stateListener);
      ChangeDetail changeDetail = repoChange.findDetail(changedPath);
      ChangeRecord changeRecord = changeDetail != null ? changeDetail.getRecord() : null;
      if (changeRecord == null) continue;
      RepositoryStateUpdater.reportState(changedPath.getPath(), changeRecord.getStatus(), this.stateListener);
    }
  }

  /**
   * The pending-changes result is inverted into the changed flag. The last flag comes from the
   * handle's detached state.
   */
  private static void updateLocalFlags(Path path, ChangeFilter changeFilter, GitRepository gitRepository, RepositoryStateListener stateListener, CancelToken cancelToken) throws GitException {
    boolean hasNoChanges = RepositoryStateUpdater.hasNoPendingChanges(new ClientOptions(path), false, changeFilter, ConfigReader.create(gitRepository), cancelToken);
    PooledRepository repository = gitRepository.openHandle();
    Branch branch = repository.getBranch();
    boolean isDetached = repository.isDetached();
    stateListener.setLocalState(path, !hasNoChanges, branch != null ? branch.name() : "", isDetached);
  }

  /**
   * With onlyWhenLocked set, an unlocked repository counts as having no changes without running
   * status. Cancellation is checked once before opening, and the status call itself runs with
   * CancelToken.NONE. An empty status means no pending changes.
   */
  private static boolean hasNoPendingChanges(@NotNull RepoRef repoRef, boolean onlyWhenLocked, ChangeFilter changeFilter, @NotNull ConfigReader configReader, @NotNull CancelToken cancelToken) throws GitException {
    if (repoRef == null) {
      RepositoryStateUpdater.reportNull(10);
    }
    if (configReader == null) {
      RepositoryStateUpdater.reportNull(11);
    }
    if (cancelToken == null) {
      RepositoryStateUpdater.reportNull(12);
    }
    CancelledException.check(cancelToken);
    GitRepository gitRepository = configReader.open(repoRef);
    try {
      if (onlyWhenLocked && !gitRepository.isLocked()) {
        return true;
      }
      CancelToken noCancel = CancelToken.NONE;
      return gitRepository.createPushOperations().getStatus(false, changeFilter.getPaths(), noCancel).isEmpty();
    }
    finally {
      configReader.close(gitRepository);
    }
  }

  /**
   * Picks a remote branch, asks the remote for its tip with ls-remote, and returns true when the
   * local repository lacks that commit or the branch does not contain it. It returns false when
   * there is no current branch or no usable remote. It also returns false when the built branch is
   * not listed, or when its remote is not among the refs. The repository is closed before
   * ls-remote and reopened afterwards.
   */
  private static boolean hasRemoteDifference(Path path, @NotNull ConfigReader configReader, GitRepoContext gitRepoContext, CancelToken cancelToken) throws GitException {
    if (configReader == null) {
      RepositoryStateUpdater.reportNull(13);
    }
    ClientOptions clientOptions = new ClientOptions(path);
    GitRepository gitRepository = configReader.open(clientOptions);
    Branch branch;
    try {
      PooledRepository repository = gitRepository.openHandle();
      Branch currentBranch = repository.getBranch();
      if (currentBranch == null) {
        return false;
      }
      Branch remoteTracking = RemoteInfo.getUpstreamRef(currentBranch, gitRepository);
      // A tracking upstream wins. Otherwise a sole remote is used whether or not it is tracked,
      // and several remotes use the first tracked one. Zero remotes leave none, so the method
      // returns false.
      if (remoteTracking != null && remoteTracking.isTracking()) {
        branch = remoteTracking;
      } else {
        List list = RemoteInfo.read(repository).getRemoteEntries();
        RefStorage autoLocation = null;
        if (list.size() != 1) {
          // with several remotes, use the first tracked one
          for (Object entry : list) {
            RefStorage check = (RefStorage) entry;
            if (!check.isTracked()) continue;
            autoLocation = check;
            break;
          }
        } else {
          autoLocation = (RefStorage) list.getFirst();
        }
        if (autoLocation == null) {
          return false;
        }
        branch = Branch.of(autoLocation, currentBranch);
        if (!BranchListing.remoteBranches(repository).contains(branch)) {
          return false;
        }
      }
      if (!RefHelper.contains(branch.getRemote(), repository.getRefs())) {
        return false;
      }
    }
    finally {
      configReader.close(gitRepository);
    }
    // A null id means the remote returned no commit for the ref.
    ObjectId objectId = new LsRemoteCommand(path, gitRepoContext.getGitExecutable(), gitRepository.getIdFactory(), gitRepository.getGitExecutable().getConfig()).lookupRef(branch.getRemote(), Branch.toRefName(branch), OutputMode.QUIET, cancelToken);
    if (objectId == null) {
      log.warn("Could not determined remote commit for '" + branch + "'.");
      return false;
    }
    GitRepository gitRepository2 = configReader.open(clientOptions);
    try {
      return gitRepository2.openHandle().getRepositoryAccess().withRepository(repository -> !repository.hasCommit(objectId) || !BranchContainment.containsCommit(branch, new HostedCommit(objectId), repository, cancelToken));
    }
    finally {
      configReader.close(gitRepository2);
    }
  }

  /**
   * Maps n to the index of the null argument in the calling method. Example: n 3 and n 7 give 2,
   * which is gitRepository in updateRepositoryState and stateListener in reportState. n 0 and n 13
   * fall to the default 1, the configReader position.
   */
  private static void reportNull(int n) {
    Object[] args = new Object[1];
    switch (n) {
      case 1:
      case 6:
      case 8:
      case 9:
      case 10: {
        args[0] = "0";
        break;
      }
      case 3:
      case 7: {
        args[0] = "2";
        break;
      }
      case 4:
      case 11: {
        args[0] = "3";
        break;
      }
      case 5:
      case 12: {
        args[0] = "4";
        break;
      }
      default: {
        args[0] = "1";
        break;
      }
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
