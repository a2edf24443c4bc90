/*
 * Action shown when the selection is the root or contains a group, and enabled when at least one
 * repository or group is selected.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MoveToGroupAction extends AbstractMoveAction<ActionContext> {
    private final OpenRepositoriesController groupHandler;

    public MoveToGroupAction(@NotNull ActionContext context,
      @NotNull OpenRepositoriesController handler) {
        super(context);
        groupHandler = handler;
        this.initialize();
    }

    @Override
    protected boolean canShow(@NotNull ActionContext context) {
        Selection selection = context.getSelection();
        return selection.isRoot() || selection.getGroup() != null;
    }

    @Override
    protected boolean canEnable(@NotNull ActionContext context) {
        Selection selection = context.getSelection();
        // Repositories and groups count together, so a single selected group is enough to enable
        // it.
        int count = selection.getRepositoryCount() + selection.getGroupCount();
        return count > 0;
    }

    @Override
    protected void moveSelected(@NotNull ActionContext context) {
        // Works on the selected nodes as found in the controller's repository model; an empty
        // result does nothing.
        Set selectedNodes = context.getSelection().selectedIn(groupHandler.getRepositoryModel());
        if (selectedNodes.isEmpty()) return;
        groupHandler.closeRepositories(selectedNodes);
    }
}
