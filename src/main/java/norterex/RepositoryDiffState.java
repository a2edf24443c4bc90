/*
 * Bundles per-branch status for one repository: ref info, tracking relations and worktree
 * locations, each in a map keyed by Branch, together with resolution data, branch prefixes and tag
 * grouping. createFromRepo builds these maps by walking every ref name of the WalkState's repo
 * state. For local branches it also works out how the branch stands against its upstream and push
 * targets by collecting what is unique to each side. create takes maps that are already built.
 * Maps are stored as given, and the getters cast their entries back to the element type.
 */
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
  final private Map worktreeRefs;       // Map<Branch, WorktreeRef>
  @NotNull
  final private ResolutionMap statusInfo;
  @Nullable
  final private BranchPrefixes trackingInfo;
  @NotNull
  final private TagGrouping tagGrouping;


  /**
   * The maps are kept by reference, so later changes made by the caller show through the getters.
   */
  public static RepositoryDiffState create(@NotNull RepoRefState repoData, @NotNull Map refStates, @NotNull Map trackingStates, @NotNull Map worktreeRefs, @NotNull ResolutionMap statusInfo, @Nullable BranchPrefixes trackingInfo, @NotNull TagGrouping tagGrouping) {
    return new RepositoryDiffState(repoData, refStates, trackingStates, worktreeRefs, statusInfo, trackingInfo, tagGrouping);
  }

  /**
   * Every ref name gets one refStates entry and one worktreeRefs entry, but a trackingStates entry
   * only where buildTrackingState is non-null, that is, only for local branches and only when
   * trackingInfo is supplied. GitException from any walk lookup stops the whole build.
   */
  public static RepositoryDiffState createFromRepo(@NotNull WalkState walkState, @Nullable BranchPrefixes trackingInfo, @NotNull TagGrouping tagGrouping) throws GitException {
    RepoRefState repoData = walkState.getRepoRefState();
    Map referenceStates = new HashMap();
    Map trackingStates = new HashMap();
    Map worktreeRefs = new HashMap();
    // merge sides per ref; collected but not passed on
    Map mergeSides = new HashMap();
    Worktree worktree = repoData.getAuxState();
    Iterator refIterator = repoData.getRefNames().iterator();

    while (refIterator.hasNext()) {
      Branch ref = (Branch) refIterator.next();
      referenceStates.put(ref, walkState.getRefInfo(ref));
      NoteTarget trackingState = buildTrackingState(ref, trackingInfo, walkState);
      if (trackingState != null) {
        trackingStates.put(ref, trackingState);
      }

      ObjectId tmpObjectId = walkState.getRefId(ref);
      // A ref without a resolved object id gets MergeSides.EMPTY instead of a lookup.
      mergeSides.put(ref, tmpObjectId != null ? walkState.getMergeSides(tmpObjectId) : MergeSides.EMPTY);
      worktreeRefs.put(ref, Worktree.locateBranch(ref, worktree));
    }

    // Resolution data comes from the walk as a whole, not from any single ref.
    ResolutionMap conflictContext = ResolutionMap.fromWalkState(walkState);

    return new RepositoryDiffState(repoData, referenceStates, trackingStates, worktreeRefs, conflictContext, trackingInfo, tagGrouping);
  }

  private RepositoryDiffState(@NotNull RepoRefState repoState, @NotNull Map refStates, @NotNull Map trackingStates, @NotNull Map worktreeRefs, @NotNull ResolutionMap statusInfo, @Nullable BranchPrefixes trackingInfo, @NotNull TagGrouping tagGrouping) {
    this.repoData = repoState;
    this.refStates = refStates;
    this.trackingStates = trackingStates;
    this.worktreeRefs = worktreeRefs;
    this.statusInfo = statusInfo;
    this.trackingInfo = trackingInfo;
    this.tagGrouping = tagGrouping;
  }

  @NotNull
  public RepoRefState getRepoData() {
    return this.repoData;
  }

  /**
   * Null when the map has no entry for the branch, for example a name that was not among the ref
   * names at creation.
   */
  @Nullable
  public RefNodeInfo getRefState(@NotNull Branch dest) {
    return (RefNodeInfo) this.refStates.get(dest);
  }

  @Nullable
  public NoteTarget getTrackingState(@NotNull Branch dest) {
    return (NoteTarget) this.trackingStates.get(dest);
  }

  @Nullable
  public WorktreeRef getWorktreeRef(@NotNull Branch dest) {
    return (WorktreeRef) this.worktreeRefs.get(dest);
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
  public TagGrouping getTagGrouping() {
    return this.tagGrouping;
  }

  /**
   * Null when no prefixes are configured or the ref is not a local branch. An untracked local
   * branch still gets a NoteTarget that carries its tracking ref, with all four relations null. A
   * tracked branch is compared with three targets: its upstream, its push ref (getTrackingRef with
   * false) and that push ref's upstream. The push ref is also compared with its own upstream.
   */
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
        // With no push ref, pushUpstream stays null, and so do the three relations that involve
        // the push ref or its upstream.
        Branch pushUpstream = pushRef != null ? resolveUpstream(pushRef, remoteInfo, trackingInfo) : null;
        TrackingRelation relationToUpstream = compareBranches(ref, upstream, walkState);
        TrackingRelation relationToPush = compareBranches(ref, pushRef, walkState);
        TrackingRelation relationToPushUpstream = compareBranches(ref, pushUpstream, walkState);
        TrackingRelation pushVsPushUpstream = compareBranches(pushRef, pushUpstream, walkState);
        return new NoteTarget(trackingRef, relationToUpstream, relationToPush, relationToPushUpstream, pushVsPushUpstream);
      }
    }
  }

  /**
   * Null for refs that are not local branches. Otherwise the remote table's recorded upstream is
   * used, or, when none is recorded, Branch.withPrefix applied to the configured prefix and the
   * ref.
   */
  @Nullable
  private static Branch resolveUpstream(@NotNull Branch ref, @NotNull RemoteInfo remoteInfo, @NotNull BranchPrefixes trackingInfo) {
    if (!ref.isLocalBranch()) {
      return null;
    } else {
      Branch resolvedRef = remoteInfo.getUpstreamOf(ref);
      return resolvedRef != null ? resolvedRef : Branch.withPrefix(trackingInfo.getPrefix(), ref);
    }
  }

  /**
   * Null when either branch is null or has no object id. Otherwise collectDifferences fills one
   * list with entries found only on A's side and one with entries found only on B's side, and the
   * result is read from A's point of view: equal if both lists are empty, ahead if only A has
   * extras, behind if only B does, and diverged if both do. For example, 3 entries only in A and 0
   * only in B gives ahead.
   */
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
