/*
 * Handles dropping one commit onto another in the history. It first checks that the affected
 * commits can be modified, then either submits a plain ReorderCommitsCommand or takes one of three
 * squash paths. Messages are compared after stripAllPrefixes: equal messages squash directly
 * unless manualSquash asks for confirmation, and different messages go to SquashOnMoveCommand.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MoveAndSquashCommand {
  /**
   * context holds the GlobalStashSettingsProvider and settings holds the TaskContext; each
   * ReorderCommitsCommand receives them in that constructor order.
   */
  final GlobalStashSettingsProvider context;
  final TaskContext settings;
  @NotNull
  private final RepoModel repoModel;
  @NotNull
  private final RefComparator runner;
  @NotNull
  private final AppContext uiContext;

  public MoveAndSquashCommand(@Nullable GlobalStashSettingsProvider context, TaskContext settings, @NotNull RepoModel repoModel, @NotNull RefComparator runner, @NotNull AppContext uiContext) {
    this.context = context;
    this.settings = settings;
    this.repoModel = repoModel;
    this.runner = runner;
    this.uiContext = uiContext;
  }

  @NotNull
  public String getTitle() {
    return "Move and Squash Commit";
  }

  public void execute(@NotNull GraphCommitInfo dragged, @NotNull GraphCommitInfo target, boolean moveBefore, boolean squash, boolean manualSquash, @NotNull RefreshRequest refreshRequest, @NotNull RefreshSink refreshSink, @NotNull UiContext uiContext) {
    final Set commitInfos = new HashSet();
    commitInfos.add(dragged);
    // The target joins the checked set when moving after it or when squashing; a plain move before
    // it checks only the dragged commit.
    if (!moveBefore || squash) {
      commitInfos.add(target);
    }
    final String label = this.getTitle();
    final Model theRepo = dragged.getRepository();
    final ObjectId movedCommit = dragged.getId();
    final ObjectId targetCommit = target.getId();
    if (!squash) {
      CommitModificationCheck.check(commitInfos, label, uiContext, this.repoModel, this.runner, () -> refreshSink.submit(new ReorderCommitsCommand(theRepo, movedCommit, targetCommit, moveBefore, false, null, this.settings, this.context, uiContext), refreshRequest));
    }
    else {
      CommitModificationCheck.check(commitInfos, label, uiContext, this.repoModel, this.runner, () -> {
        final String draggedMessage = cleanMessage(dragged.getMessage());
        final String targetMessage = cleanMessage(target.getMessage());
        final Consumer<String> submitReorder = (Consumer<String>) (message -> refreshSink.submit(new ReorderCommitsCommand(theRepo, movedCommit, targetCommit, moveBefore, true, message, this.settings, this.context, uiContext), refreshRequest));
        // Equal messages without manualSquash are submitted at once with no message, and equal
        // messages with manualSquash ask first. Different messages always go to
        // SquashOnMoveCommand, even when manualSquash is false.
        if (manualSquash || !Objects.equals(draggedMessage, targetMessage)) {
          if (Objects.equals(draggedMessage, targetMessage)) {
            new ConfirmDialog("sgMoveHistoryConfirmSquash", label, "Do you want to squash the commits?", this.describeSquash(dragged, target), this.getTitle(), false, uiContext).run(new SquashCallbackListener(this, submitReorder));
          }
          else {
            // this.uiContext is the AppContext field, while the bare uiContext is the method
            // parameter.
            new SquashOnMoveCommand(this, this.settings, this.uiContext, theRepo, movedCommit, targetCommit, moveBefore, uiContext).squash(List.of(dragged, target), refreshSink, uiContext);
          }
        }
        else {
          submitReorder.accept(null);
        }
      });
    }

  }

  @NotNull
  private String describeSquash(@NotNull GraphCommitInfo dragged, @NotNull GraphCommitInfo target) {
    final String description = "The dragged commit " + ObjectIdFactory.abbreviate(dragged.getId()) + " will be cherry-picked and amend-committed to the commit " + ObjectIdFactory.abbreviate(target.getId()) + ".";
    return description;
  }

  /**
   * Null-tolerant wrapper so that Objects.equals can compare missing messages; two null messages
   * count as equal.
   */
  @Nullable
  private static String cleanMessage(@Nullable String string) {
    return string == null ? null : AbstractCommitSquasher.stripAllPrefixes(string);
  }
}
