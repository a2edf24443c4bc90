/*
 * When confirmed, queues a stash save for the node handles given at construction. It uses the
 * dialog's message as transformed by the extension, both boolean flags false, and the save-stash
 * title.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Stashes the selected files with the message entered in the dialog.
 */
final class StashSelectionHandler extends BackgroundTask {
    @NotNull
    private final SaveStashDialog dialog;
    @NotNull
    private final Collection nodeHandles;
    @NotNull
    private final StashDialogExtension extension;
    @NotNull
    private final RefreshSink runner;

    StashSelectionHandler(@NotNull SaveStashDialog dialog, @NotNull Collection nodeHandles, @NotNull StashDialogExtension extension,
                          @NotNull RefreshSink runner) {
        this.dialog = dialog;
        this.nodeHandles = nodeHandles;
        this.extension = extension;
        this.runner = runner;
    }

    @Override
    protected void onConfirm() {
        // The message is read from the dialog at confirmation, not when the handler is built.
        runner.execute(new StashSaveOperation(nodeHandles, false, false, extension.transformMessage(dialog.getMessage())),
                       new TaskOptions(StashStrings.getSaveStashTitle()));
    }
}
