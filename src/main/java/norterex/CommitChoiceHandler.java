/*
 * Answers a two-way choice dialog by starting the controller's commit, passing on the message, the
 * repository model and the message-active flag. FIRST commits the files selected earlier and
 * SECOND commits all files, and any other option commits nothing.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Commits either the selected file or all changed files, as the user chose.
 */
final class CommitChoiceHandler extends BackgroundTask {
    private final CommitController controller;
    private final Set selectedFiles;
    private final String message;
    private final Model root;
    private final boolean messageActive;
    private final Set allFiles;

    CommitChoiceHandler(@NotNull CommitController controller, @NotNull Set selectedFiles, @NotNull String message, @NotNull Model root,
                        boolean messageActive, @NotNull Set allFiles) {
        this.controller = controller;
        this.selectedFiles = selectedFiles;
        this.message = message;
        this.root = root;
        this.messageActive = messageActive;
        this.allFiles = allFiles;
    }

    @Override
    public void handleOption(int option) {
        if (option == ChoiceDialog.FIRST) {
            controller.runCommit(selectedFiles, message, root, messageActive);
        } else if (option == ChoiceDialog.SECOND) {
            controller.runCommit(allFiles, message, root, messageActive);
        }
    }
}
