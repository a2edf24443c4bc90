package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the selected graph nodes and the ref infos of the graph into the entries of a {@link CommitSelection}.
 */
final class CommitSelectionBuilder {
  @NotNull private final RepositoryPreferences preferences;
  private final Set<CommitChange> commits = new LinkedHashSet<>();
  private final List<Object> refInfos = new ArrayList<>();

  CommitSelectionBuilder(@NotNull RepositoryPreferences preferences) {
    this.preferences = preferences;
  }

  void add(@NotNull CommitChange commit) {
    commits.add(commit);
  }

  void addRefInfos(@NotNull Collection<?> infos) {
    refInfos.addAll(infos);
  }

  /** The added nodes in the order of the graph, followed by the ref infos when tracked branches are included. */
  @NotNull
  List<Object> build(@NotNull List<CommitChange> graphOrder, boolean withUncommitted) {
    final List<Object> entries = new ArrayList<>();
    for (CommitChange commit : graphOrder) {
      if (commits.contains(commit) && (withUncommitted || commit.getId() != null)) {
        entries.add(commit);
      }
    }
    if (preferences.getIncludeTrackedBranches()) {
      entries.addAll(refInfos);
    }
    return entries;
  }
}
