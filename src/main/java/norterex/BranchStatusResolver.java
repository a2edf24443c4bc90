/*
 * Turns pull requests and tracked branches into a new BranchState. Local branches whose upstream
 * has an identity become lookup candidates, together with their upstreams. Pull requests with a
 * head commit are keyed by commit and branch. The plan factory returns build entries grouped by
 * branch and by that key, and selectBest reduces each group to one BranchEntry. The result
 * advances the base state by one version.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchStatusResolver {

  @NotNull
  private final BranchPlanFactory provider;
  @NotNull
  private final BranchState baseState;

  public BranchStatusResolver(@NotNull BranchPlanFactory provider, @NotNull BranchState baseState) {
    this.provider = provider;
    this.baseState = baseState;
  }

  @NotNull
  public BranchState resolve(@NotNull RepoRefState refState, @NotNull List pulls, @NotNull CancelMonitor monitor) throws GitException {
    RemoteInfo remoteInfo = refState.getRefTable();
    NoteRefs notes = refState.getRefDatabase();
    HashSet candidates = new HashSet<>();
    Map ids = new HashMap<>();
    // Only local branches with an upstream that carries an identity are queried. Both the local
    // ref and its upstream are added, and their ids are remembered for choosing entries later.
    notes.getBranches().forEach((k) -> {
      if (k.isRemote()) {
        return;
      }
      Branch remote = remoteInfo.getUpstreamOf(k);
      if (remote == null) {
        return;
      }
      UserIdentity identity = remote.getIdentity();
      if (identity == null) {
        return;
      }
      ObjectId localId = notes.getId(k);
      candidates.add(new RefCandidate(k, localId, Branch.remoteNameOf(remote), identity));
      ObjectId remoteId = notes.getId(remote);
      candidates.add(new RefCandidate(remote, remoteId, Branch.remoteNameOf(remote), identity));
      ids.put(k, localId);
      ids.put(remote, remoteId);
    });
    Database paired = Database.create();
    for (GitHubPullRequest pull : (List<GitHubPullRequest>) pulls) {
      // Pull requests without a head commit cannot be keyed and are skipped.
      if (pull.getHeadCommit() == null) {
        continue;
      }
      Branch headBranch = pull.getHeadBranch().getBranch();
      ObjectId headId = pull.getHeadCommit().getId();
      paired.put(new RefPair(headId, headBranch), pull);
    }
    ApiPair pair = this.provider.buildPlan(new PlanRequest(candidates), paired.keys(), monitor);
    Database branches = (Database) pair.first;
    Database refs = (Database) pair.second;
    Database byBranch = Database.create();
    for (Branch branch : (Set<Branch>) branches.keys()) {
      ObjectId preferredId = (ObjectId) ids.get(branch);
      Set entries = branches.get(branch);
      // Entries built on the branch's current commit are preferred; if none match, all entries are
      // used. A branch with no remembered id compares against null.
      Set matching = (Set) ((Set<BuildEntry>) entries).stream().filter((entry) -> {
        return Objects.equals(preferredId, entry.getParentId());
      }).collect(Collectors.toSet());
      BranchEntry best;
      if (matching.size() > 0) {
        best = selectBest(matching);
      } else {
        best = selectBest(entries);
      }
      byBranch.put(branch, best);
    }
    Map byPlan = new HashMap<>();
    for (RefPair refPair : (Set<RefPair>) refs.keys()) {
      byPlan.put(refPair, selectBest(refs.get(refPair)));
    }
    return BranchState.advance(byBranch, byPlan, notes, this.baseState);
  }

  /**
   * Sorts by author, groups entries by status and returns the first of the highest-precedence
   * group. For example, statuses success and pending yield the pending entry. A set with no
   * entries of status success, failure, pending or other, such as an empty set, throws.
   */
  @NotNull
  private static BranchEntry selectBest(Set set) {
    List sorted = Lists.sorted(set, Comparator.comparing(BuildEntry::getAuthor));
    List all = null;
    List failures = null;
    List pendings = null;
    List successes = null;
    for (BuildEntry entry : (List<BuildEntry>) sorted) {
      BranchStatus status = entry.getStatus();
      all = appendIf(entry, all, status == BranchStatus.success);
      failures = appendIf(entry, failures, status == BranchStatus.failure);
      pendings = appendIf(entry, pendings, status == BranchStatus.pending);
      successes = appendIf(entry, successes, status == BranchStatus.other);
    }
    // A failure takes precedence, then other, then pending, then success.
    BuildEntry entry;
    if (failures != null) {
      entry = (BuildEntry) failures.getFirst();
    } else if (successes != null) {
      entry = (BuildEntry) successes.getFirst();
    } else if (pendings != null) {
      entry = (BuildEntry) pendings.getFirst();
    } else if (all != null) {
      entry = (BuildEntry) all.getFirst();
    } else {
      throw new GitRuntimeException();
    }
    // The entry's summary becomes the name, its parent commit the head, and its author the full
    // name; the sorted list and status groups are attached.
    return new BranchEntry(entry.getSummary(), entry.getStatus(), entry.getParentId(), entry.getAuthor(), entry.getDate(), entry.getHash(), sorted, failures, successes, all);
  }

  /**
   * Creates the list only on the first match, so a null result means no entry had that status.
   */
  @Nullable
  private static List appendIf(BuildEntry entry, @Nullable List list, boolean cond) {
    if (!cond) {
      return list;
    }
    if (list == null) {
      list = new ArrayList<>();
    }
    list.add(entry);
    return list;
  }
}
