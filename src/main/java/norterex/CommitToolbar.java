/*
 * Builds a flat toolbar with two items. The first is a check item that turns the scope model's
 * current-branch-only filter on and off, starting from the stored preference. The second is a push
 * item that selects the HEAD commit of the log view's graph and shows it. setCurrentOnly lets
 * other code change the filter while the check item stays in step with it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

/**
 * The toolbar above the commit graph: whether only the current branch is shown, and a jump to HEAD.
 */
final class CommitToolbar {
    @NotNull private final BranchScopeModel scopeModel;
    @NotNull private final ToolBar toolBar;
    @NotNull private final ToolItem currentOnlyItem;

    CommitToolbar(@NotNull BranchScopeModel scopeModel, @NotNull LogModel graphView, @NotNull BranchScopePrefs prefs,
                  @NotNull Composite parent) {
        this.scopeModel = scopeModel;
        toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        currentOnlyItem = new ToolItem(toolBar, SWT.CHECK);
        currentOnlyItem.setText("Current Branch Only");
        currentOnlyItem.setSelection(prefs.isCurrentOnly());
        // By the time this listener runs, SWT has already toggled the item, so getSelection
        // returns the new state.
        currentOnlyItem.addListener(SWT.Selection, e -> scopeModel.setShowOnlyCurrentBranch(currentOnlyItem.getSelection()));
        final ToolItem headItem = new ToolItem(toolBar, SWT.PUSH);
        headItem.setText("Go to HEAD");
        headItem.addListener(SWT.Selection, e -> {
            // Either the graph or its head may be null, for example before a log has loaded; the
            // button then does nothing.
            final OverlapInput graph = graphView.getGraph();
            final CommitChange head = graph != null ? graph.getHead() : null;
            if (head != null) {
                // SET replaces the current selection with the head commit before showCommit is
                // called for it.
                graphView.select(head, true, SelectionMode.SET);
                graphView.showCommit(head);
            }
        });
    }

    void setCurrentOnly(boolean currentOnly) {
        // Setting the selection from code fires no SWT.Selection event, so the model has to be
        // updated explicitly.
        currentOnlyItem.setSelection(currentOnly);
        scopeModel.setShowOnlyCurrentBranch(currentOnly);
    }

    @NotNull
    Control getControl() {
        return toolBar;
    }
}
