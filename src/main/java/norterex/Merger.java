package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins the refs of a graph node with the branch information: a local branch and its upstream on the same node become a pair.
 * An instance is the log of a graph: its commits, newest first.
 */
public class Merger {
  @NotNull
  private final List<ChangeLog> commits;

  private Merger(@NotNull List<ChangeLog> commits) {
    this.commits = commits;
  }

  /**
   * Builds the log of the commits reachable from the head among the loaded items, with the refs on them.
   *
   * @param heads  the loaded items by their commit id
   * @param filter refs to leave out, null to keep all
   */
  @NotNull
  public static LogGraphResult build(@NotNull NodeCache nodeCache, @NotNull ObjectId headSha, @NotNull BlameController.OptionsProvider optionsProvider,
                                     @NotNull Map heads, @Nullable Predicate<Branch> filter, @NotNull BlameGenerationRequest request) throws GitException {
    final Repository2 repository = request.getRequest().getRepository();
    final TagGrouping tagGrouping = TagGrouping.load(repository);
    final List<Item> items = new ArrayList<>();
    // The walk runs while holding the node cache exclusively.
    nodeCache.runExclusive(() -> {
      // pop takes from the front and addAll appends, so this walks breadth-first from the head.
      final Deque<ObjectId> pending = new ArrayDeque<>(List.of(headSha));
      final Set<ObjectId> seen = new HashSet<>();
      while (!pending.isEmpty()) {
        final Item item = (Item) heads.get(pending.pop());
        // A parent missing from the loaded items ends that path; seen keeps a commit reached
        // through several merges from being listed twice.
        if (item != null && seen.add(item.getKey())) {
          items.add(item);
          pending.addAll(item.getParentIds());
        }
      }
    });
    // Highest depth first; List.sort is stable, so equal depths keep the walk order.
    items.sort(Comparator.comparingInt(Item::getDepth).reversed());
    final List<ChangeLog> commits = new ArrayList<>();
    for (Item item : items) {
      commits.add(new LogCommit(item.getKey()));
    }

    final Map<ObjectId, List<Object>> refsByCommit = new HashMap<>();
    // Refs are peeled to their commit, so an annotated tag lands on the commit it tags.
    repository.forEachRef("refs/", (ref, id) -> {
      final ObjectId commitId = repository.peelToCommit(id);
      // Checked against all loaded items, not only those reached from the head; the filter drops
      // the refs it matches.
      if (heads.containsKey(commitId) && (filter == null || !filter.test(ref))) {
        refsByCommit.computeIfAbsent(commitId, key -> new ArrayList<>()).add(ref);
      }
    }, (ref, target) -> {
      // symbolic refs (HEAD of a remote) are shown by the refs they point to
    });
    final Map<ObjectId, NodeTagGroups> snapshots = new HashMap<>();
    // Each snapshot starts with no groups and no pairs.
    refsByCommit.forEach((id, refs) -> snapshots.put(id, new NodeTagGroups(List.of(), refs, true, tagGrouping, Map.of())));
    final GroupMappings refs = new GroupMappings(snapshots, tagGrouping);
    ChangeLog.LOG.debug("Log graph of " + optionsProvider.getOptions() + ": " + commits.size() + " commits");
    return new LogGraphResult(new Merger(commits), tagGrouping, refs, refs, BranchMapLoader.load(repository));
  }

  /** The commits of the log, newest first. */
  @NotNull
  public List<ChangeLog> getCommits() {
    return commits;
  }

  /**
   * @param refs           the refs of the node, null when it has none
   * @param filter         refs to leave out, null to keep all
   * @param keepUpstreams  whether a paired upstream stays among the single refs too
   */
  @Nullable
  public static NodeTagGroups merge(@NotNull ObjectId key, @Nullable NodeTagGroups refs, @NotNull BranchMap branchMap,
                                   @Nullable Predicate<Branch> filter, boolean keepUpstreams) {
    if (refs == null) {
      return null;
    }
    final List<Object> singles = new ArrayList<>();
    for (Object ref : refs.getSingles()) {
      // Only branches can be filtered out; other refs always stay.
      if (!(ref instanceof Branch branch) || filter == null || !filter.test(branch)) {
        singles.add(ref);
      }
    }
    final Set<Object> present = new HashSet<>(singles);
    final Map<Branch, Branch> pairs = new LinkedHashMap<>();
    for (Object ref : singles) {
      // A pair needs a local branch whose upstream is also on this node and survived the filter.
      if (ref instanceof Branch branch && branch.isLocal()) {
        final Branch upstream = branchMap.getUpstream(branch);
        if (upstream != null && present.contains(upstream)) {
          pairs.put(branch, upstream);
        }
      }
    }
    if (!keepUpstreams) {
      // Removing them leaves a paired upstream shown only through its pair.
      singles.removeAll(pairs.values());
    }
    final Map<Object, Object> result = new LinkedHashMap<>(refs.getResult());
    // A new pair replaces an existing entry for the same local branch.
    result.putAll(pairs);
    // Marked non-empty when any group or single ref remains.
    return new NodeTagGroups(refs.getGroups(), singles, !refs.getGroups().isEmpty() || !singles.isEmpty(), refs.getMapping(), result);
  }

  private static final class LogCommit implements ChangeLog {
    @NotNull
    private final ObjectId commitId;
    @NotNull
    private Collection changedFiles = List.of();

    LogCommit(@NotNull ObjectId commitId) {
      this.commitId = commitId;
    }

    @NotNull
    @Override
    public ObjectId getCommitId() {
      return commitId;
    }

    @Override
    public void setChangedFiles(@NotNull Collection changedFiles) {
      this.changedFiles = changedFiles;
    }
  }
}
