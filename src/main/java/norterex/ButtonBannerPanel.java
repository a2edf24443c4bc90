/*
 * A banner problem panel with a message and at most one button to its right; its size is the
 * message width plus the button width and the taller of the two heights.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A problem banner with a message and at most one button on its right.
 */
abstract class ButtonBannerPanel extends ProblemPanelBase {
    protected StyledText messageText;
    @Nullable protected Button button;

    @Override
    protected void createControls(@NotNull Composite parent) {
        UiTheme.setRole("banner", parent);
        messageText = createMessageText();
    }

    @Override
    protected Point computeSize() {
        final Point textSize = measure(messageText, true);
        // createControls makes only the message, so button stays null unless a subclass sets it,
        // and then the panel is just the text.
        if (button == null) {
            return textSize;
        }
        final Point buttonSize = computeButtonSize(button);
        // For example, text of 200x20 and a button of 80x28 give 280x28.
        return new Point(textSize.x + buttonSize.x, Math.max(textSize.y, buttonSize.y));
    }

    @Override
    protected void layoutControls() {
        if (button != null) {
            positionControl(button);
        }
        layoutControl(messageText, true);
    }
}
