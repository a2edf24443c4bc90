/*
 * Drives editing of a commit's message. edit picks which text to start from and passes it to the
 * subclass's rewriteMessage. performEdit shows the editing dialog; when it is confirmed,
 * EditStartListener records the entered text and queues the job returned by startEditor.
 * pendingHash and pendingMessage are shared with EditStartListener and MessageChoiceListener. They
 * stay set until the onDone callback passed to startEditor clears them, so a later edit of the
 * same commit can offer the leftover text.
 */
package norterex;


import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditMessageBase {
  final TaskContext context;
  private final DialogServices dialogs;
  String pendingHash;
  String pendingMessage;

  /**
   * Returns true only when the selection's commit is HEAD; in every other case, including no
   * commit at all, it returns null rather than false.
   */
  @Nullable
  public static Boolean canEdit(@NotNull SelectedCommits selection) {
    final GraphCommitInfo commit = selection.getCommit();
    if (commit != null && commit.isHead()) {
      return true;
    }
    return null;
  }

  protected EditMessageBase(@NotNull TaskContext context, @NotNull DialogServices dialogs) {
    this.context = context;
    this.dialogs = dialogs;
  }

  public void edit(@NotNull GraphCommitInfo commit, @NotNull UiContext uiContext) {
    final String message = commit.getMessage();
    // The choice is offered only when leftover text exists for this same commit id and differs
    // from the commit's current message; otherwise the current message is used directly.
    if (pendingMessage != null && Objects.equals(pendingHash, commit.getId().name()) && !Objects.equals(message, pendingMessage)) {
      final ChoiceDialog chooseDialog = new ChoiceDialog("sgHistoryEditChooseCommitMessage", "Edit Message", "Which commit message you like to use?", "A previous Edit Message command invocation failed for this commit. Decide whether to use the commit message from the failed run or the commit's message.", "From Failed Command", "From Commit", false, uiContext);
      chooseDialog.run(new MessageChoiceListener(this, commit, message));
    }
    else {
      this.rewriteMessage(commit, message);
    }
  }

  protected abstract Job startEditor(@NotNull GraphCommitInfo commit, @NotNull String message, @NotNull TaskContext taskContext, @NotNull Runnable onDone);

  protected abstract void rewriteMessage(@NotNull GraphCommitInfo commit, @NotNull String message);

  public KeyStroke describeAction(Command command) {
    command.setIcon(Icons.EDIT_MESSAGE);
    command.setName(Translations.translate("Edit Message"));
    command.setDescription("Edit the commit message of the selected commit.");
    return KeyStroke.of(0, 16777227);
  }

  protected final void performEdit(@NotNull String titleText, @NotNull GraphCommitInfo commit, @Nullable Supplier text, @NotNull DiffCache diffCache, @NotNull RefreshSink refreshQueue, @NotNull UiContext uiContext) {
    final MessageEditor editor = MessageEditor.create(null, commit.getRepository(), diffCache, uiContext);
    final EditMessageDialog dialog = new EditMessageDialog(titleText, editor, text, this.dialogs, uiContext);
    dialog.setAiPanel(AiCommitMessageFeature.createCommitPanel(commit.getRepository(), () -> new ComposeContext(commit.getRepository(), commit.getId()),
        CommitMessageManager.createSupplier(dialogs.getAppContext()), dialogs.getAppContext(), dialogs.getEnvironment(), uiContext));
    dialog.run(new EditStartListener(this, dialog, commit, refreshQueue));
  }
}
