package norterex;

import com.miratra.norterex.SettingKeys;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The banner above the graph that tells when the configuration of the repository could not be read.
 */
final class DetailsPanel extends ProblemPanelBase {
    private StyledText messageText;
    @Nullable private Button editButton;
    @Nullable private RepoPaths paths;

    @Override
    protected void createControls(@NotNull Composite parent) {
        Settings2.setRole("banner", parent);
        messageText = createMessageText();
    }

    @Override
    protected boolean updateMessage(boolean force) {
        final ConfigException exception = paths != null ? paths.getConfigException() : null;
        if (exception == null) {
            return false;
        }
        messageText.setText("The configuration of the repository could not be read: " + exception.getMessage());
        return true;
    }

    @Override
    protected Point computeSize() {
        final Point textSize = measure(messageText, true);
        if (editButton == null) {
            return textSize;
        }
        final Point buttonSize = computeButtonSize(editButton);
        return new Point(textSize.x + buttonSize.x, Math.max(textSize.y, buttonSize.y));
    }

    @Override
    protected void layoutControls() {
        if (editButton != null) {
            positionControl(editButton);
        }
        layoutControl(messageText, true);
    }

    void applySettings(@NotNull ActionMap actions) {
        final Command edit = actions.find(SettingKeys.CONFIG_EDIT);
        if (edit != null && editButton == null) {
            editButton = createButton(edit);
        }
    }

    void setRepositoryPaths(@Nullable RepoPaths paths) {
        this.paths = paths;
        refresh();
    }
}
