package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The banner above the commit graph that tells while only the current branch is shown, with a button to show all.
 */
final class HeaderBar extends ProblemPanelBase {
    @NotNull private final HeaderBarCallback callback;
    @NotNull private final BranchScopeModel scopeModel;
    @NotNull private final LogModel graphView;
    private StyledText messageText;
    private Button showAllButton;
    @Nullable private OverlapInput graph;

    HeaderBar(@NotNull HeaderBarCallback callback, @NotNull BranchScopeModel scopeModel, @NotNull LogModel graphView) {
        this.callback = callback;
        this.scopeModel = scopeModel;
        this.graphView = graphView;
    }

    @Override
    protected void createControls(@NotNull Composite parent) {
        UiTheme.setRole("banner", parent);
        messageText = createMessageText();
        showAllButton = createButton(new Command("Show All Branches") {
            @Override
            protected void performAction() {
                callback.showAllBranches();
            }
        });
    }

    @Override
    protected boolean updateMessage(boolean force) {
        if (graph == null || !scopeModel.getSnapshot().isCurrentOnly()) {
            return false;
        }
        messageText.setText("Only the current branch is shown (" + graphView.getVisibleCommits().size() + " commits).");
        return true;
    }

    @Override
    protected Point computeSize() {
        final Point textSize = measure(messageText, true);
        final Point buttonSize = computeButtonSize(showAllButton);
        return new Point(textSize.x + buttonSize.x, Math.max(textSize.y, buttonSize.y));
    }

    @Override
    protected void layoutControls() {
        positionControl(showAllButton);
        layoutControl(messageText, true);
    }

    void setGraph(@Nullable OverlapInput graph) {
        this.graph = graph;
        refresh();
    }
}
