/*
 * Asks whether applying a stash restores the staged changes and drops the stash, starting both
 * check boxes from stored preferences. saveSettings copies the boxes into the fields and stores
 * them back, and the getters then give the user's choice. createControl has to run before
 * saveSettings, since the boxes exist only after it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Asks how a stash is applied: whether the staged changes are restored and whether the stash is dropped afterwards.
 */
final class ApplyStashDialog extends AbstractDialog {
    private static final String RESTORE_INDEX_KEY = "stash.apply.restoreIndex";
    private static final String DROP_KEY = "stash.apply.drop";

    @NotNull
    private final Preferences preferences;
    private boolean restoreIndex;
    private boolean drop;
    private CheckBox restoreIndexBox;
    private CheckBox dropBox;

    ApplyStashDialog(boolean drop, @NotNull Preferences preferences, @NotNull UiContext context) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, "sgStashApply", StashStrings.getApplyStashTitle(),
              StashStrings.getApplyDescription(), context);
        this.preferences = preferences;
        this.restoreIndex = preferences.getBoolean(RESTORE_INDEX_KEY, false);
        // A true drop argument checks the box regardless of the stored preference; false falls
        // back to the preference, whose default is false.
        this.drop = drop || preferences.getBoolean(DROP_KEY, false);
        getOkAction().setLabel(StashStrings.getApplyButtonLabel());
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite content = CompositeFactory.createComposite(parent);
        content.setLayout(new GridLayout(1, false));
        restoreIndexBox = new CheckBox("Restore staged changes to the index", content);
        restoreIndexBox.setSelected(restoreIndex);
        dropBox = new CheckBox("Drop the stash after applying it", content);
        dropBox.setSelected(drop);
        return content;
    }

    @Override
    protected void saveSettings() {
        // Reads the boxes built by createControl, so the content must exist before this runs.
        restoreIndex = restoreIndexBox.isSelected();
        drop = dropBox.isSelected();
        // Both choices are stored, so a drop that the caller forced and the user kept also becomes
        // the stored default.
        preferences.setBoolean(RESTORE_INDEX_KEY, restoreIndex);
        preferences.setBoolean(DROP_KEY, drop);
    }

    /**
     * Gives the constructor's value until saveSettings runs.
     */
    public boolean isRestoreIndex() {
        return restoreIndex;
    }

    public boolean isDrop() {
        return drop;
    }
}
