/*
 * Packs what the log's commit graph has selected at one moment into a single value built once by
 * its constructor, so actions can read the selection without going back to the graph; parts that
 * do not apply stay null.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log's commit graph shows selected at a moment, for the actions that work on the selection.
 */
final class LogSnapshot {
  /**
   * The value for no selection: no commits or ids, and every nullable part null.
   */
  static final LogSnapshot EMPTY = new LogSnapshot(List.of(), Set.of(), null, null, null, null, null, null);

  @NotNull final List<CommitChange> commits;
  @NotNull final Set<ObjectId> selectedIds;
  @Nullable final CommitSelection selection;
  @Nullable final CommitSelectionBuilder builder;
  @Nullable final BranchSelection branchSelection;
  @Nullable final GitHubPullRequest pullRequest;
  @Nullable final NoteEntry note;
  @Nullable final RepositoryModel model;

  LogSnapshot(@NotNull List<CommitChange> commits, @NotNull Set<ObjectId> selectedIds, @Nullable CommitSelection selection,
              @Nullable CommitSelectionBuilder builder, @Nullable BranchSelection branchSelection,
              @Nullable GitHubPullRequest pullRequest, @Nullable NoteEntry note, @Nullable RepositoryModel model) {
    // List.copyOf makes an unmodifiable copy that later edits to the caller's list do not reach,
    // and it throws on a null element; the id set below is stored as given.
    this.commits = List.copyOf(commits);
    this.selectedIds = selectedIds;
    this.selection = selection;
    this.builder = builder;
    this.branchSelection = branchSelection;
    this.pullRequest = pullRequest;
    this.note = note;
    this.model = model;
  }
}
