/*
 * Versioned, immutable snapshot of build results per branch and per pull-request head. create
 * rebuilds the per-branch view from a source database against the current ref ids. advance
 * produces the next version, rebase swaps in new refs at the same version, and mergeStates
 * reconciles a local snapshot with a remote one using a common base version.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchState {

  /**
   * Version 0, with no entries and not complete; the starting point for advance, which increments
   * the version.
   */
  public static final BranchState EMPTY = new BranchState(0L, Database.create(), Database.create(), Collections.emptyMap(), NoteRefs.createEmpty(), false);
  private final long version;
  @NotNull
  private final Map byPlan;
  /**
   * The entries as given, before statuses are adjusted against current refs; rebase and
   * mergeStates rebuild from this.
   */
  @NotNull
  private final Database source;
  @NotNull
  private final Database current;
  @NotNull
  private final NoteRefs noteRefs;
  private final boolean complete;

  /**
   * Keeps local when its version is at least remote's. Returns null when local has moved past the
   * base, since both sides then changed. Otherwise it adopts remote's results with local's refs,
   * e.g. local 3, base 3, remote 5 yields version 5.
   */
  @Nullable
  public static BranchState mergeStates(@NotNull BranchState local, @NotNull BranchState base, @NotNull BranchState remote) {
    long localVersion = local.version;
    long remoteVersion = remote.version;
    if (localVersion >= remoteVersion) {
      return local;
    }
    if (localVersion != base.version) {
      return null;
    }
    return create(remote.source, remote.byPlan, local.noteRefs, local.complete, remoteVersion);
  }

  /**
   * Same results and version, re-evaluated against new refs, so statuses can become outdated or
   * entries drop out.
   */
  static BranchState rebase(@NotNull NoteRefs noteRefs, @NotNull BranchState state) {
    return create(state.source, state.byPlan, noteRefs, state.complete, state.version);
  }

  /**
   * Always marks the result complete and bumps the version by one from the given state.
   */
  static BranchState advance(@NotNull Database entries, @NotNull Map byPlan, @NotNull NoteRefs noteRefs, @NotNull BranchState state) {
    return create(entries, byPlan, noteRefs, true, state.version + 1L);
  }

  private BranchState(long version, @NotNull Database current, @NotNull Database source, @NotNull Map byPlan, @NotNull NoteRefs noteRefs, boolean complete) {
    this.version = version;
    this.current = current;
    this.source = source;
    this.byPlan = byPlan;
    this.noteRefs = noteRefs;
    this.complete = complete;
  }

  @Override
  public String toString() {
    return this.describe();
  }

  @Nullable
  public BranchEntry findEntry(@NotNull RefPredicates pq) {
    Branch branch = pq.getBranch();
    Set set = this.current.get(branch);
    // No entries for the branch means no result rather than an exception.
    if (set.isEmpty()) {
      return null;
    } else {
      return ((Set<BranchEntry>) set).stream().filter((e) -> {
        return pq.getTarget().getObjectId().equals(e.getRef());
      }).findFirst().orElseGet(() -> {
        return (BranchEntry) set.iterator().next();
      });
    }
  }

  @Nullable
  public BranchEntry getEntry(@NotNull GitHubPullRequest pr) {
    return (BranchEntry) this.byPlan.get(pr.getHeadBranch());
  }

  public boolean isComplete() {
    return this.complete;
  }

  public String describe() {
    return this.version + DebugFlags.suffix(this);
  }

  // Entries whose recorded head no longer matches the repository are marked outdated.
  private static BranchState create(@NotNull Database entries, @NotNull Map byPlan, @NotNull NoteRefs noteRefs, boolean complete, long version) {
    Database current = Database.create();
    Set keys = entries.keys();
    for (Branch branch : (Set<Branch>) keys) {
      for (BranchEntry entry : (Set<BranchEntry>) entries.get(branch)) {
        // Branches with no id in the current refs are dropped entirely. A recorded head that
        // differs from the actual one keeps the entry but forces its status to outdated.
        ObjectId actualHead = noteRefs.findId(branch);
        if (actualHead == null) {
          continue;
        }
        ObjectId head = entry.getRef();
        BranchStatus status = Objects.equals(head, actualHead) ? entry.getStatus() : BranchStatus.outdated;
        current.put(branch, new BranchEntry(entry.getName(), status, head, entry.getFullName(), entry.getDate(), entry.getHash(), entry.getAll(), entry.getFailures(), entry.getOthers(), entry.getSuccesses()));
      }
    }
    return new BranchState(version, current, entries, byPlan, noteRefs, complete);
  }
}
