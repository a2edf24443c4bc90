/*
 * A toggle command that shows or hides a held control, reading the expanded flag from a
 * ToggleModel fetched from the supplier on every use instead of caching it. It becomes enabled
 * only once setContent supplies a container. Each toggle flips the model, then updateVisibility
 * syncs the checked state and the control.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class CollapsiblePanel extends Command {

    public CollapsiblePanel(Supplier modelSupplier) {
        this.modelSupplier = modelSupplier;
        setToggle(true);
        updateEnabled();
    }

    @Override
    protected boolean hasContent() {
        return this.container != null;
    }

    @Override
    protected void toggle() {
        ToggleModel model = getModel();
        model.setExpanded(!model.isExpanded());
        updateVisibility();
    }

    public void updateVisibility() {
        boolean visible = getModel().isExpanded();
        setChecked(visible);
        // setContent must have run before this point. The early return when visibility already
        // matches skips a needless relayout of the parent.
        Control control = this.container.getControl();
        if (control.getVisible() == visible)
            return;

        control.setVisible(visible);
        Composite parent = control.getParent();
        if (parent.isVisible()) {
            parent.setRedraw(false);
            try {
                parent.layout();
            } finally {
                parent.setRedraw(true);
            }
        } else {
            parent.layout();
        }
    }

    public void setContent(ControlHolder container) {
        this.container = container;
        updateEnabled();
    }

    private ToggleModel getModel() {
        return (ToggleModel) this.modelSupplier.get();
    }

    private final Supplier modelSupplier;
    private ControlHolder container;
}
