/*
 * Confirmation dialog for ignoring a directory, which adds an ignore-location chooser under the
 * standard message. The chosen location is read from the panel when the dialog closes and then
 * kept for the caller.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class IgnoreDirectoryDialog extends ConfirmDialog {
    private final Preferences fileSelection;
    private IgnoreLocationPanel ignoreLocationPanel;
    private IgnoreLocation ignoreLocation;

    protected IgnoreDirectoryDialog(final String subject, final Preferences fileSelection, final UiContext uiContext) {
        super("sgIgnoreDirectoryConfirm", IgnoreMessages.title(), IgnoreMessages.message(subject), IgnoreMessages.details(), IgnoreMessages.hint(), false, uiContext);
        this.fileSelection = fileSelection;
    }

    @Override
    protected Control createControl(final Composite parent, final int stateMask, final ButtonArgs args) {
        final Composite composite = CompositeFactory.create(parent);
        // The base message control goes into the same composite, so that the builder can place it
        // first with the location panel below.
        final Control message = super.createControl(composite, stateMask, args);
        this.ignoreLocationPanel = new IgnoreLocationPanel(this.fileSelection, composite);
        this.ignoreLocationPanel.bindLayout(args);
        final DialogBuilder dialogBuilder = DialogBuilder.of(composite);
        dialogBuilder.setFirst(message);
        dialogBuilder.addSpacer();
        dialogBuilder.addLast(this.ignoreLocationPanel.createLayout());
        return composite;
    }

    @Override
    protected void onClose(final int state) {
        // The location has to be read before super.onClose, while the panel still exists, and
        // reading it also saves the choice to preferences.
        this.ignoreLocation = this.ignoreLocationPanel.getLocation();
        super.onClose(state);
    }

    /**
     * Returns null until the dialog has closed.
     */
    protected IgnoreLocation getIgnoreLocation() {
        return this.ignoreLocation;
    }
}
