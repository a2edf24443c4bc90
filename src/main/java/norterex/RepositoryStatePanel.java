/*
 * Shows a message when a repository is bare, missing or deleted, and reports no message for any
 * other state. An optional remove button is created once from the action map.
 */
package norterex;

import com.miratra.norterex.SettingKeys;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The banner above the graph that tells when the repository is bare or its directory is gone.
 */
final class RepositoryStatePanel extends ButtonBannerPanel {
    @Nullable private RepoState state;

    @Override
    protected boolean updateMessage(boolean force) {
        if (state == RepoState.BARE) {
            messageText.setText("This is a bare repository: it has no working tree.");
        } else if (state == RepoState.MISSING || state == RepoState.DELETED) {
            messageText.setText("The directory of the repository does not exist anymore.");
        } else {
            return false;
        }
        if (button != null) {
            // The remove button is hidden for a bare repository and shown when the directory is
            // missing or deleted.
            button.setVisible(state != RepoState.BARE);
        }
        return true;
    }

    void applySettings(@NotNull ActionMap actions) {
        final Command remove = actions.find(SettingKeys.REPOSITORY_REMOVE);
        if (remove != null && button == null) {
            button = createButton(remove);
        }
    }

    void setState(@NotNull RepositoryModel model) {
        final RepoPaths paths = model.getRepoPaths();
        // A model without paths clears the state, so the banner then shows no message.
        state = paths != null ? paths.getState() : null;
        refresh();
    }
}
