package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.miratra.q.core.prop.SettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes on a background queue which files the commits of the log change, and compares them between commits for
 * the overlap column of the log graph.
 */
final class OverlapRunner {
  static final Config config = new Config(new OverlapCacheSizeProp());
  private static final SettingsProvider thresholdProp = new OverlapThresholdProp();

  /** Computes the diff of a commit against its parent; the parent is null for a root commit. */
  interface Differ {
    @NotNull
    DiffOutcome diff(@NotNull ObjectId commit, @Nullable ObjectId parent, @NotNull Path repository);
  }

  static final class Config {
    @NotNull
    private final SettingsProvider maxAge;

    Config(@NotNull SettingsProvider maxAge) {
      this.maxAge = maxAge;
    }

    /** For how many updates the diff of a commit that has left the log is kept. */
    int getMaxAge() {
      return maxAge.getValue();
    }
  }

  /** A path changed by the compared commits. */
  private record SharedPath(@NotNull String getKey) implements ChangeEntry {
    @Nullable
    @Override
    public RenameInfo getRenameInfo() {
      return null;
    }

    @Override
    public boolean isFileChange() {
      return true;
    }
  }

  @NotNull
  private final TokenedTaskRunner taskRunner;
  private final GenerationalOverlapStore store = new GenerationalOverlapStore();
  // the diff of each commit of the log, by the commit's name; in the order the diffs are to be computed
  private final Map<String, OverlapKey> keys = new HashMap<>();
  private final List<OverlapKey> order = new ArrayList<>();
  @Nullable
  private Path repository;

  OverlapRunner(@NotNull TokenedTaskRunner taskRunner) {
    this.taskRunner = taskRunner;
  }

  /**
   * Takes the commits of the log with their first parents, those on the path of HEAD first.
   *
   * @return whether the diffs of all commits are known, and whether diffs are to be computed
   */
  @NotNull
  ApiPair update(@NotNull Path repository, @NotNull WalkResult walk, @NotNull Map parents, @NotNull Map children) {
    synchronized (store) {
      if (!repository.equals(this.repository)) {
        store.entries.clear();
        this.repository = repository;
      }
      store.nextGeneration();
      keys.clear();
      order.clear();
      final List<ObjectId> commits = new ArrayList<>(walk.getHeadPath());
      commits.retainAll(parents.keySet());
      for (ObjectId commit : (Set<ObjectId>) parents.keySet()) {
        if (!commits.contains(commit)) {
          commits.add(commit);
        }
      }
      boolean complete = true;
      for (ObjectId commit : commits) {
        final OverlapKey key = new OverlapKey(commit, (ObjectId) parents.get(commit));
        keys.put(commit.name(), key);
        order.add(key);
        final OverlapEntry entry = (OverlapEntry) store.entries.get(key);
        if (entry != null) {
          store.put(key, entry);
        }
        else {
          complete = false;
        }
      }
      return new ApiPair(complete, !complete);
    }
  }

  /** Drops the diffs being computed. */
  void cancel() {
    taskRunner.flush();
  }

  /** Computes the missing diffs in the background; the view is updated as they come in. */
  void schedule(@NotNull Differ differ) {
    final Path repo;
    final List<OverlapKey> pending;
    synchronized (store) {
      repo = repository;
      pending = order.stream().filter(key -> !store.entries.containsKey(key)).toList();
    }
    if (repo == null || pending.isEmpty()) {
      return;
    }
    taskRunner.addListener((uuid, cancelToken) -> {
      for (OverlapKey key : pending) {
        if (taskRunner.cancel(uuid) || cancelToken.isCancelled()) {
          return;
        }
        final DiffOutcome outcome = differ.diff(key.oldId, key.newId, repo);
        synchronized (store) {
          store.put(key, new OverlapEntry(outcome, 0));
        }
        taskRunner.worker.requestUpdate();
      }
    });
  }

  /** The key of the commit's diff, or null if it is not known yet. */
  @Nullable
  IndexKey lookupIndex(@NotNull ObjectId commit) {
    synchronized (store) {
      final OverlapKey key = keys.get(commit.name());
      return key != null && store.entries.containsKey(key) ? new IndexKey(commit.name()) : null;
    }
  }

  /** Compares the files the commit changes with those the selected commits change. */
  @NotNull
  ChangeSet computeChanges(@NotNull IndexKey current, @NotNull List<IndexKey> selected) {
    if (selected.contains(current)) {
      return new ChangeSet(CompareResult.IDENTITY, false);
    }
    final DiffOutcome own = outcomeOf(current);
    final ChangeSet ownState = stateOf(own);
    if (ownState != null) {
      return ownState;
    }
    final Set<String> others = new HashSet<>();
    for (IndexKey key : selected) {
      final DiffOutcome other = outcomeOf(key);
      final ChangeSet otherState = stateOf(other);
      if (otherState != null) {
        return otherState;
      }
      others.addAll(pathsOf(other));
    }
    final Set<String> paths = pathsOf(own);
    final Set<SharedPath> shared = paths.stream().filter(others::contains).map(SharedPath::new).collect(Collectors.toSet());
    return new ChangeSet(shared, compare(paths, others, shared.size()), false);
  }

  @Nullable
  private DiffOutcome outcomeOf(@NotNull IndexKey key) {
    synchronized (store) {
      final OverlapKey diffKey = keys.get(key.getValue());
      final OverlapEntry entry = diffKey != null ? (OverlapEntry) store.entries.get(diffKey) : null;
      return entry != null ? entry.outcome : null;
    }
  }

  /** The result for a diff that has no paths to compare, or null if it has. */
  @Nullable
  private static ChangeSet stateOf(@Nullable DiffOutcome outcome) {
    if (outcome == null) {
      return new ChangeSet(CompareResult.PENDING, false);
    }
    return switch (outcome.getKind()) {
      case OK -> null;
      case SKIPPED -> new ChangeSet(CompareResult.SKIPPED_LIMIT, true);
      case FAILED -> new ChangeSet(CompareResult.NODATA, false);
      case ERROR -> new ChangeSet(CompareResult.ERROR, false, builder -> {
        if (outcome.getMessage() != null) {
          builder.append(outcome.getMessage());
        }
      });
    };
  }

  @NotNull
  private static Set<String> pathsOf(@NotNull DiffOutcome outcome) {
    return outcome.getPatches().stream().map(FilePatchInfo::getPath).collect(Collectors.toSet());
  }

  @NotNull
  private static CompareResult compare(@NotNull Set<String> paths, @NotNull Set<String> others, int shared) {
    if (shared == 0) {
      return CompareResult.NONE;
    }
    if (paths.equals(others)) {
      return CompareResult.EQUALSET;
    }
    if (others.containsAll(paths)) {
      return CompareResult.SUBSET;
    }
    if (paths.containsAll(others)) {
      return CompareResult.SUPERSET;
    }
    return shared * 100 >= thresholdProp.getValue() * Math.min(paths.size(), others.size()) ? CompareResult.HEAVY : CompareResult.SLIGHT;
  }
}
