/*
 * Creates a tool view for each tool config, giving it the frame's action host, repository provider
 * and selection provider. An updated view is closed instead of being changed in place.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class WorkingTreeViewFactory extends ToolsHandler {
  final WorkingTreeFrame frame;
  
  WorkingTreeViewFactory(WorkingTreeFrame frame, ToolsSettings toolsSettings) {
    super(toolsSettings);
    this.frame = frame;
  }

  @Override
  protected AbstractMoveAction createViewFor(@NotNull ToolConfig config) {
    ToolView result = new ToolView(config, this.frame.actionHost, this.frame.gitContext.getRepositoryProvider(), this.frame.selectionProvider);
    result.setName(config.getName());
    result.initialize();
    return result;
  }

  protected void updateView(@NotNull AbstractMoveAction view) {
    view.close();
  }

  @Override
  protected void updateViewEntry(@NotNull Command view) {
    // The cast requires that every entry updated here was created by createViewFor.
    updateView((AbstractMoveAction)view);
  }
}
