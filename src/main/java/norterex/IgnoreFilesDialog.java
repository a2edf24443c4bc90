/*
 * Confirmation dialog for ignoring a selection. The constructor builds the question and the
 * details text from the file count and the tracked/untracked flags. createControl places the
 * inherited message control above an IgnoreLocationPanel, and onClose copies the panel's choice
 * into a field. getIgnoreLocation returns null until the dialog has closed.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Asks whether to ignore the selected files and to which ignore file their patterns are added.
 */
class IgnoreFilesDialog extends ConfirmDialog {
    private final Preferences preferences;
    private IgnoreLocationPanel ignoreLocationPanel;
    private IgnoreLocation ignoreLocation;

    IgnoreFilesDialog(final Collection files, final boolean hasTracked, final boolean hasUntracked, final AppContext appContext, final UiContext uiContext) {
        super("sgIgnoreFilesConfirm", "Ignore", message(files), details(hasTracked, hasUntracked), "Ignore", false, uiContext);
        this.preferences = appContext.getPreferences();
    }

    private static String message(final Collection files) {
        // Only a single NodeHandle is named; a single element of any other type falls through to
        // the count form and gives "1 files".
        if (files.size() == 1 && files.iterator().next() instanceof NodeHandle file) {
            return "Do you want to ignore '" + file.getName() + "'?";
        }
        return "Do you want to ignore " + files.size() + " files?";
    }

    private static String details(final boolean hasTracked, final boolean hasUntracked) {
        // There are three texts: tracked plus untracked, tracked only, and not tracked. The last
        // is used whenever hasTracked is false, whatever hasUntracked says.
        if (hasTracked) {
            return hasUntracked ? "The untracked files will no longer be shown. Tracked files stay tracked until they are removed from the repository."
                                : "Tracked files stay tracked until they are removed from the repository.";
        }
        return "The files will no longer be shown as untracked.";
    }

    @Override
    protected Control createControl(final Composite parent, final int stateMask, final ButtonArgs args) {
        final Composite composite = CompositeFactory.create(parent);
        final Control message = super.createControl(composite, stateMask, args);
        this.ignoreLocationPanel = new IgnoreLocationPanel(this.preferences, composite);
        this.ignoreLocationPanel.bindLayout(args);
        final DialogBuilder dialogBuilder = DialogBuilder.of(composite);
        dialogBuilder.setFirst(message);
        dialogBuilder.addSpacer();
        dialogBuilder.addLast(this.ignoreLocationPanel.createLayout());
        return composite;
    }

    @Override
    protected void onClose(final int state) {
        // The panel exists only once createControl has run, so closing relies on the control
        // having been built first.
        this.ignoreLocation = this.ignoreLocationPanel.getLocation();
        super.onClose(state);
    }

    IgnoreLocation getIgnoreLocation() {
        return this.ignoreLocation;
    }
}
