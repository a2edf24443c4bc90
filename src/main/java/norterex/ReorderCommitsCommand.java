package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReorderCommitsCommand extends RebaseTodoOperation {
  private final ObjectId movedCommit;
  private final ObjectId targetCommit;
  private final boolean moveBefore;
  private final boolean squash;
  @Nullable
  private final String squashMessage;

  public ReorderCommitsCommand(@NotNull Model repoModel, @NotNull ObjectId movedCommit, @NotNull ObjectId targetCommit, boolean moveBefore, boolean squash, @Nullable String squashMessage, @NotNull TaskContext context, @Nullable GlobalStashSettingsProvider settingsProvider, @NotNull UiContext uiContext) {
    super("Reorder Commits", repoModel, context, settingsProvider, uiContext);
    // A squash message is allowed only when squashing.
    Assertions.require(squash || squashMessage == null);
    this.movedCommit = movedCommit;
    this.targetCommit = targetCommit;
    this.moveBefore = moveBefore;
    this.squash = squash;
    this.squashMessage = squashMessage;
  }

  @Override
  @NotNull
  protected BaseInfo computeSelection(@NotNull PooledRepository repo) throws GitException {
    final Set<ObjectId> staged = new HashSet<ObjectId>();
    staged.add(this.movedCommit);
    repo.getCommitInfo(this.targetCommit);
    ObjectId dropdown = null;
    // When not moving before, the target itself becomes the anchor and is staged.
    if (!this.moveBefore) {
      staged.add(this.targetCommit);
      dropdown = this.targetCommit;
    }
    else {
      // Otherwise walk first parents from HEAD until a commit lists the target as a parent; that
      // child becomes the anchor. For HEAD D with chain D, C, B, A and target B, D is passed over
      // and C has parent B, so C is the anchor. If the target is HEAD, nothing is added and the
      // anchor stays null.
      ObjectId columns = repo.getHead();
      if (!Objects.equals(this.targetCommit, columns)) {
        final List<ObjectId> parents = new ArrayList<ObjectId>();
        while (columns != null) {
          parents.add(columns);
          final CommitInfo4 commitInfo = repo.getCommitInfo(columns);
          final List<ObjectId> parents2 = commitInfo.getParents();
          if (parents2.contains(this.targetCommit)) {
            dropdown = commitInfo.getId();
            break;
          }
          // Reaching a root without meeting the target logs every visited commit and fails with a
          // GitException.
          if (parents2.isEmpty()) {
            for (final ObjectId objectId : parents) {
              LOGGER.error("Current: " + columns);
              LOGGER.error(objectId + " " + repo.getCommitInfo(objectId));
            }
            throw new GitException("Can't move commit '" + this.movedCommit.name() + "' before '" + this.targetCommit.name() + "' as it's not part of the history (anymore).");
          }
          columns = parents2.getFirst();
        }
        Assertions.notNull(columns);
        Assertions.notNull(dropdown);
        staged.add(dropdown);
        // A squash also stages the anchor's first parent.
        if (this.squash) {
          final List<ObjectId> parents3 = repo.getCommitInfo(dropdown).getParents();
          Assertions.require(parents3.size() > 0);
          staged.add(parents3.getFirst());
        }
      }
    }
    return new BaseInfo(staged, dropdown);
  }

  /**
   * Puts a null placeholder at the moved commit's old index, then inserts or merges using indices
   * taken before normalization. For [A, M, B, C] with M moved and anchor C, oldIndex 1 and
   * newIndex 3 give [A, null, B, M, C] without a squash. With a squash, B at index 2 must hold a
   * single commit and is replaced by the row [M, B], because 3 > 1.
   */
  @Override
  @NotNull
  protected ApiPair buildRows(@NotNull List objects, @Nullable Object dropdownResult) {
    final ObjectId dropdown = (ObjectId) dropdownResult;
    final int oldIndex = objects.indexOf(this.movedCommit);
    Assertions.require(oldIndex >= 0);
    int newIndex;
    if (dropdown == null) {
      newIndex = objects.size();
    }
    else {
      newIndex = objects.indexOf(dropdown);
    }
    final List rows = new ArrayList();
    for (int i = 0; i < objects.size(); ++i) {
      final ObjectId commit = (ObjectId) objects.get(i);
      if (i == oldIndex) {
        rows.add(null);
      }
      else {
        rows.add(CommitRow.create(commit));
      }
    }
    CommitRow row;
    final ObjectId moved = (ObjectId) objects.get(oldIndex);
    if (!this.squash) {
      row = CommitRow.create(moved);
      rows.add(newIndex, row);
    }
    else {
      row = Assertions.notNull((CommitRow) rows.get(newIndex - 1));
      Assertions.require(row.getCommits().size() == 1);
      final ObjectId target = row.getCommits().getFirst();
      List<ObjectId> objectIds;
      if (newIndex <= oldIndex) {
        objectIds = Arrays.asList(target, moved);
      }
      else {
        objectIds = Arrays.asList(moved, target);
      }
      final List blocks = new ArrayList();
      if (this.squashMessage != null) {
        blocks.add(new TextBlock(this.squashMessage));
      }
      row = CommitRow.create(objectIds, blocks);
      rows.set(newIndex - 1, row);
    }
    // The staged index is looked up after normalization rather than reusing newIndex.
    Lists.normalize(rows);
    final int staged = rows.indexOf(row);
    Assertions.require(staged >= 0);
    return new ApiPair(rows, staged);
  }
}
