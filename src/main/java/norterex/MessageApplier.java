/*
 * Lets the user reword the HEAD commit. It opens an edit dialog prefilled with the HEAD message
 * and carrying an AI panel that composes against the same HEAD, and on confirmation it queues an
 * EditMessageCommand on the environment's executor.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * Edits the message of the HEAD commit: asks for the new message and rewrites the commit.
 */
final class MessageApplier {
    private MessageApplier() {
    }

    static void apply(@NotNull Model model, @NotNull ActionEnvironment env, @NotNull DiffCache diffCache, @NotNull AppContext app) {
        final ObjectId headId = model.getHeadId();
        final CommitInfo4 head = model.getHeadInfo();
        // Without a HEAD id or its commit info there is no commit to reword, so no dialog opens.
        if (headId == null || head == null) {
            return;
        }
        final UiContext uiContext = env.getUiContext();
        final MessageEditor editor = MessageEditor.create(null, model, diffCache, uiContext);
        final EditMessageDialog dialog = new EditMessageDialog("Edit Message of " + headId.name(), editor, head::getMessage, uiContext);
        dialog.setAiPanel(AiCommitMessageFeature.createCommitPanel(model, () -> new ComposeContext(model, headId), CommitMessageManager.createSupplier(app), app,
                new CommandEnvironment(app, false, uiContext), uiContext));
        dialog.run(new BackgroundTask() {
            @Override
            protected void onConfirm() {
                final String message = dialog.getMessage();
                // A message that equals the current one is dropped here, so confirming without
                // edits does not rewrite the commit.
                if (message.equals(head.getMessage())) {
                    return;
                }
                // The command is queued under the task name "Edit Message", and its completion
                // callback does nothing.
                env.getExecutor().submit(new EditMessageCommand(model, headId, message, CommitActionBase.DEFAULT_ACTION, null, () -> {
                }, uiContext), new TaskOptions("Edit Message"));
            }
        });
    }
}
