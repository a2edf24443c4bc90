/*
 * Ties the inherited loading of the HEAD message to one CommitController: the loader reads the
 * controller's current root and message through the overrides, and a loaded message is written
 * back into the editor through commitMessageText.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the HEAD commit's message into the commit message editor of a {@link CommitController} when amending.
 */
final class CommitCoordinator extends HeadMessageLoader {
    private final CommitController controller;

    CommitCoordinator(@NotNull CommitController controller, Preferences preferences, Executor executor,
                      ClientEnvironmentFactory environmentFactory, UiExecutor uiThread, UiContext errorHandler) {
        super(preferences, executor, environmentFactory, uiThread, errorHandler);
        this.controller = controller;
    }

    @Nullable
    @Override
    protected Model getRepositoryHandle() {
        return controller.currentRoot;
    }

    @Nullable
    @Override
    protected String getCurrentMessage() {
        // A message of only blanks is passed on as null, the same as no message at all.
        return StringUtil.nullIfBlank(controller.currentMessage);
    }

    @Override
    protected void setMessage(String s) {
        controller.commitMessageText(s, true);
    }
}
