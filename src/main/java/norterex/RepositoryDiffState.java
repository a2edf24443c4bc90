package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryDiffState {
  @NotNull
  final private RepoRefState repoData;
  final private Map refStates;     // Map<Branch, RefNodeInfo>
  final private Map trackingStates; // Map<Branch, NoteTarget>
  final private Map sortOrders;       // Map<Branch, WorktreeRef>
  @NotNull
  final private ResolutionMap statusInfo;
  @Nullable
  final private BranchPrefixes trackingInfo;
  @NotNull
  final private TagGrouping settings;


  public static RepositoryDiffState create(@NotNull RepoRefState repoData, @NotNull Map refStates, @NotNull Map trackingStates, @NotNull Map sortOrders, @NotNull ResolutionMap statusInfo, @Nullable BranchPrefixes trackingInfo, @NotNull TagGrouping settings) {
    return new RepositoryDiffState(repoData, refStates, trackingStates, sortOrders, statusInfo, trackingInfo, settings);
  }

  public static RepositoryDiffState createFromRepo(@NotNull WalkState walkState, @Nullable BranchPrefixes trackingInfo, @NotNull TagGrouping settings) throws GitException {
    RepoRefState repoData = walkState.getRepoRefState();
    Map referenceStates = new HashMap();
    Map trackingStates = new HashMap();
    Map gitCoreSettings = new HashMap();
    // merge sides per ref; collected but not passed on
    Map mergeSides = new HashMap();
    Worktree gitCoreSettings2 = repoData.getAuxState();
    Iterator refIterator = repoData.getRefNames().iterator();

    while (refIterator.hasNext()) {
      Branch refNameString = (Branch) refIterator.next();
      referenceStates.put(refNameString, walkState.getRefInfo(refNameString));
      NoteTarget trackingState = buildTrackingState(refNameString, trackingInfo, walkState);
      if (trackingState != null) {
        trackingStates.put(refNameString, trackingState);
      }

      ObjectId tmpObjectId = walkState.getRefId(refNameString);
      mergeSides.put(refNameString, tmpObjectId != null ? walkState.getMergeSides(tmpObjectId) : MergeSides.EMPTY);
      gitCoreSettings.put(refNameString, Worktree.locateBranch(refNameString, gitCoreSettings2));
    }

    ResolutionMap conflictContext = ResolutionMap.fromWalkState(walkState);

    return new RepositoryDiffState(repoData, referenceStates, trackingStates, gitCoreSettings, conflictContext, trackingInfo, settings);
  }

  private RepositoryDiffState(@NotNull RepoRefState repoState, @NotNull Map refStates, @NotNull Map trackingStates, @NotNull Map sortOrders, @NotNull ResolutionMap statusInfo, @Nullable BranchPrefixes trackingInfo, @NotNull TagGrouping settings) {
    this.repoData = repoState;
    this.refStates = refStates;
    this.trackingStates = trackingStates;
    this.sortOrders = sortOrders;
    this.statusInfo = statusInfo;
    this.trackingInfo = trackingInfo;
    this.settings = settings;
  }

  @NotNull
  public RepoRefState getRepoData() {
    return this.repoData;
  }

  @Nullable
  public RefNodeInfo getRefState(@NotNull Branch dest) {
    return (RefNodeInfo) this.refStates.get(dest);
  }

  @Nullable
  public NoteTarget getTrackingState(@NotNull Branch dest) {
    return (NoteTarget) this.trackingStates.get(dest);
  }

  @Nullable
  public WorktreeRef getSortOrder(@NotNull Branch dest) {
    return (WorktreeRef) this.sortOrders.get(dest);
  }

  @NotNull
  public ResolutionMap getStatusInfo() {
    return this.statusInfo;
  }

  @Nullable
  public BranchPrefixes getTrackingInfo() {
    return this.trackingInfo;
  }

  @NotNull
  public TagGrouping getSettings() {
    return this.settings;
  }

  @Nullable
  private static NoteTarget buildTrackingState(@NotNull Branch ref, @Nullable BranchPrefixes trackingInfo, @NotNull WalkState walkState) throws GitException {
    if (trackingInfo == null) {
      return null;
    } else if (!ref.isLocalBranch()) {
      return null;
    } else {
      Branch trackingRef = trackingInfo.getTrackingRef(ref, true);
      if (!trackingInfo.isTracked(ref)) {
        return new NoteTarget(trackingRef, null, null, null, null);
      } else {
        RemoteInfo remoteInfo = walkState.getRepoRefState().getRefTable();
        Branch upstream = resolveUpstream(ref, remoteInfo, trackingInfo);
        Branch pushRef = trackingInfo.getTrackingRef(ref, false);
        Branch pushUpstream = pushRef != null ? resolveUpstream(pushRef, remoteInfo, trackingInfo) : null;
        TrackingRelation relationToUpstream = compareBranches(ref, upstream, walkState);
        TrackingRelation relationToPush = compareBranches(ref, pushRef, walkState);
        TrackingRelation relationToPushUpstream = compareBranches(ref, pushUpstream, walkState);
        TrackingRelation pushVsPushUpstream = compareBranches(pushRef, pushUpstream, walkState);
        return new NoteTarget(trackingRef, relationToUpstream, relationToPush, relationToPushUpstream, pushVsPushUpstream);
      }
    }
  }

  @Nullable
  private static Branch resolveUpstream(@NotNull Branch ref, @NotNull RemoteInfo remoteInfo, @NotNull BranchPrefixes trackingInfo) {
    if (!ref.isLocalBranch()) {
      return null;
    } else {
      Branch resolvedRef = remoteInfo.getUpstreamOf(ref);
      return resolvedRef != null ? resolvedRef : Branch.withPrefix(trackingInfo.getPrefix(), ref);
    }
  }

  @Nullable
  private static TrackingRelation compareBranches(@Nullable Branch refA, @Nullable Branch refB, @NotNull WalkState walkState) throws GitException {
    ObjectId idA = refA != null ? walkState.getRepoRefState().objectIdOf(refA) : null;
    ObjectId idB = refB != null ? walkState.getRepoRefState().objectIdOf(refB) : null;
    if (idA != null && idB != null) {
      List onlyInA = new ArrayList();
      List onlyInB = new ArrayList();
      CommitComparator.collectDifferences(idA, idB, onlyInA, onlyInB, walkState.getComparator());
      boolean hasUnmatchedA = onlyInA.size() > 0;
      boolean hasUnmatchedB = onlyInB.size() > 0;
      if (!hasUnmatchedA && !hasUnmatchedB) {
        return TrackingRelation.equal;
      } else if (hasUnmatchedA && !hasUnmatchedB) {
        return TrackingRelation.ahead;
      } else {
        return !hasUnmatchedA && hasUnmatchedB ? TrackingRelation.behind : TrackingRelation.diverged;
      }
    } else {
      return null;
    }
  }
}
