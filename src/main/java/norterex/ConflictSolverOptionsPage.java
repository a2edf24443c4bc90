/*
 * Extends the base options page with one checkbox for showing the resolve dialog with external
 * conflict solvers. Every override calls the base version first, so the base controls, button
 * settings and stored values are handled before the extra checkbox.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ConflictSolverOptionsPage extends BaseOptionsPage {
    private final ConflictSettings owner;
    private CheckBox resolveDialogBox;

    public ConflictSolverOptionsPage(ConflictSettings owner, int labelStyle, UiContext context) {
        super(owner, labelStyle, true, context);
        this.owner = owner;
    }

    @Override
    protected void createControls(Composite parent, GridBuilder grid) {
        super.createControls(parent, grid);
        this.resolveDialogBox = new CheckBox("Show also the resolve dialog for external conflict solvers", parent);
        this.resolveDialogBox.setSelected(this.owner.isShowResolveDialog());
        // The checkbox goes on its own row after the base page's controls.
        grid.nextRow();
        grid.addControl(this.resolveDialogBox, grid.columnCount(), 0, 1, 3);
    }

    @Override
    public void applySettings(@NotNull ButtonArgs buttons) {
        super.applySettings(buttons);
        this.resolveDialogBox.applySettings(buttons);
    }

    @Override
    public void storeSettings() {
        super.storeSettings();
        this.owner.setShowResolveDialog(this.resolveDialogBox.isSelected());
    }
}
