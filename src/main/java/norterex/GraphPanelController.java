/*
 * Controller for a GraphPanel that calls update() after each panel layout and exposes the panel's
 * selected item as a Linkable; active is never changed from true.
 */
package norterex;

public class GraphPanelController
extends ControllerBase {
    private final GraphPanel panel;
    private boolean active = true;

    public GraphPanelController(GraphPanel panel) {
        this.panel = panel;
        this.panel.addLayoutListener(() -> this.update());
    }

    public boolean isActive() {
        return this.active;
    }

    public Linkable getSelectedRow() {
        return (Linkable)this.panel.getSelectedItem();
    }
}
