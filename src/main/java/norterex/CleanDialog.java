/*
 * Dialog that asks which unversioned files a clean should delete: untracked, ignored, or both, and
 * whether directories go too. createDialogArea preselects the radio buttons from stored
 * preferences. saveSettings turns the selection into cleanType and deleteDirectories and writes
 * both back. The getters return those values, so they hold nothing useful until saveSettings has
 * run.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.IconRegistry;

final class CleanDialog extends SubmoduleDialog {

    private final Preferences settings;

    private RadioButton ignoredButton;
    private RadioButton untrackedAndIgnoredButton;
    private RadioButton directoriesButton;

    /**
     * Set only in saveSettings, so it stays null until then.
     */
    private CleanMode cleanType;
    private boolean deleteDirectories;

    public CleanDialog(@NotNull Preferences settings, @NotNull UiContext nk) {
        super(SWT.SHEET | SWT.DIALOG_TRIM, "sgClean", "Delete unversioned files",
              "Select which unversioned files should be deleted.",
              IconRegistry.getFileDelete().getImage(), nk);
        this.settings = settings;
        settings.ensureDefault("clean.onlyIgnored");
        settings.ensureDefault("clean.untrackedDirectories");
        setTitle("Clean Working Tree");
        getShell().setText("Clean Working Tree");
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        // the two groups of radio buttons share the composite: each ButtonGroup keeps its own selection
        final Composite result = new Composite(parent, SWT.NO_RADIO_GROUP);

        final ButtonGroup deleteTypeGroup = new ButtonGroup();
        final RadioButton untrackedButton = new RadioButton("Untracked", deleteTypeGroup, result);
        this.ignoredButton = new RadioButton("Ignored", deleteTypeGroup, result);
        this.untrackedAndIgnoredButton = new RadioButton("Untracked and ignored", deleteTypeGroup, result);
        final ButtonGroup deleteDirectoriesButtonGroup = new ButtonGroup();
        final RadioButton filesButton = new RadioButton("Files", deleteDirectoriesButtonGroup, result);
        this.directoriesButton = new RadioButton("Files and Directories", deleteDirectoriesButtonGroup, result);

        // initialize from settings
        final int value = settings.getInt("clean.type", 0);
        int type = Selection.clamp(0, value, 2);
        if (type == 2) {
            this.untrackedAndIgnoredButton.select();
        } else if (type == 1) {
            this.ignoredButton.select();
        } else {
            untrackedButton.select();
        }
        // Directories are deleted only when the stored flag is true; a missing flag means Files
        // only.
        if (settings.getBoolean("clean.untrackedDirectories", false)) {
            this.directoriesButton.select();
        } else {
            filesButton.select();
        }

        // Every button in both groups is wired to the same inherited listener.
        untrackedButton.addListener(this.listener);
        this.ignoredButton.addListener(this.listener);
        this.untrackedAndIgnoredButton.addListener(this.listener);
        filesButton.addListener(this.listener);
        this.directoriesButton.addListener(this.listener);

        // Untracked sits on the labelled Delete row and the other buttons follow as options. A
        // spacer separates the type group from the files and directories group.
        final FieldLayout layout = FieldLayout.create(result);
        layout.addRow("Delete", untrackedButton);
        layout.addSeparator();
        layout.addOption(this.ignoredButton);
        layout.addSeparator();
        layout.addOption(this.untrackedAndIgnoredButton);
        layout.addSpacer();
        layout.addOption(filesButton);
        layout.addSeparator();
        layout.addOption(this.directoriesButton);
        return result;
    }

    @Override
    protected void saveSettings() {
        // The checks run from the widest choice down, and Untracked is the fallback when neither
        // other type button is selected.
        if (this.untrackedAndIgnoredButton.isSelected()) {
            this.cleanType = CleanMode.untrackedAndIgnored;
        } else if (this.ignoredButton.isSelected()) {
            this.cleanType = CleanMode.ignored;
        } else {
            this.cleanType = CleanMode.untracked;
        }
        this.deleteDirectories = this.directoriesButton.isSelected();

        // Stored as the ordinal, which is what createDialogArea reads back the next time the
        // dialog opens.
        this.settings.putInt("clean.type", this.cleanType.ordinal());
        this.settings.putBoolean("clean.untrackedDirectories", this.deleteDirectories);

        super.saveSettings();
    }

    @NotNull
    public CleanMode getCleanType() {
        return cleanType;
    }

    public boolean isDeleteDirectories() {
        return this.deleteDirectories;
    }
}
