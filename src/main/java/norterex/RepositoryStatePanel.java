package norterex;

import com.miratra.norterex.SettingKeys;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The banner above the graph that tells when the repository is bare or its directory is gone.
 */
final class RepositoryStatePanel extends ProblemPanelBase {
    private StyledText messageText;
    @Nullable private Button removeButton;
    @Nullable private RepoState state;

    @Override
    protected void createControls(@NotNull Composite parent) {
        Settings2.setRole("banner", parent);
        messageText = createMessageText();
    }

    @Override
    protected boolean updateMessage(boolean force) {
        if (state == RepoState.BARE) {
            messageText.setText("This is a bare repository: it has no working tree.");
        } else if (state == RepoState.MISSING || state == RepoState.DELETED) {
            messageText.setText("The directory of the repository does not exist anymore.");
        } else {
            return false;
        }
        if (removeButton != null) {
            removeButton.setVisible(state != RepoState.BARE);
        }
        return true;
    }

    @Override
    protected Point computeSize() {
        final Point textSize = measure(messageText, true);
        if (removeButton == null) {
            return textSize;
        }
        final Point buttonSize = computeButtonSize(removeButton);
        return new Point(textSize.x + buttonSize.x, Math.max(textSize.y, buttonSize.y));
    }

    @Override
    protected void layoutControls() {
        if (removeButton != null) {
            positionControl(removeButton);
        }
        layoutControl(messageText, true);
    }

    void applySettings(@NotNull ActionMap actions) {
        final Command remove = actions.find(SettingKeys.REPOSITORY_REMOVE);
        if (remove != null && removeButton == null) {
            removeButton = createButton(remove);
        }
    }

    void setState(@NotNull RepositoryModel model) {
        final RepoPaths paths = model.getRepoPaths();
        state = paths != null ? paths.getState() : null;
        refresh();
    }
}
