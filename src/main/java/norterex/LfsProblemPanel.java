/*
 * Banner panel that shows an LFS warning and an optional fix button. setProblemStates replaces the
 * state set and refreshes. updateMessage switches to the unexpanded-objects text only when that
 * state is present. Sizing and layout take the button into account only after createFixButton has
 * been called.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LfsProblemPanel extends ProblemPanelBase {
    private StyledText messageText;
    private Button fixButton;
    /**
     * Empty by default, so contains checks work before any states are set.
     */
    private Set problemStates = Set.of();

    @Override
    protected void createControls(@NotNull Composite parent) {
        UiTheme.setRole("banner", parent);
        this.messageText = this.createMessageText();
        // Generic text shown until updateMessage sets a specific message.
        this.messageText.setText("There are problematic LFS states.");
    }

    @Override
    protected boolean updateMessage(boolean force) {
        if (this.problemStates.contains(LfsExpectation.unexpanded)) {
            this.messageText.setText("There are unexpanded LFS objects in your working tree.");
            return true;
        } else {
            // Returning false leaves the current text unchanged, which may still be the unexpanded
            // message from an earlier call.
            return false;
        }
    }

    @Override
    protected Point computeSize() {
        Point textSize = this.measure(this.messageText, true);
        if (this.fixButton == null) {
            return textSize;
        } else {
            Point buttonSize = this.computeButtonSize(this.fixButton);
            // Width comes from the button alone, while height takes the larger of text and button;
            // for example, a 300x20 text with an 80x24 button gives 80x24.
            int width = buttonSize.x;
            int height = Math.max(textSize.y, buttonSize.y);
            return new Point(width, height);
        }
    }

    @Override
    protected void layoutControls() {
        if (this.fixButton != null) {
            this.fixButton.setVisible(true);
            this.positionControl(this.fixButton);
        }

        this.layoutControl(this.messageText, true);
    }

    public void createFixButton(Command command) {
        this.fixButton = this.createButton(command);
    }

    public void setProblemStates(@Nullable Set states) {
        // Null is treated as no problems, so contains checks stay valid.
        this.problemStates = states != null ? states : Set.of();
        this.refresh();
    }
}
