/*
 * Chooser panel for the file that ignore patterns are written to: the repository exclude file, the
 * root .gitignore or the parent directory's .gitignore. It restores the last choice from the
 * ignore.location preference and saves the current choice whenever getLocation is called.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public final class IgnoreLocationPanel {
    private final Preferences fileSettings;
    private final PathChooser locationChooser;

    public IgnoreLocationPanel(final Preferences fileSettings, final Composite parent) {
        this.fileSettings = fileSettings;
        this.locationChooser = new PathChooser("Ignore File", parent, true);
        // The order in which items are added fixes the meaning of the indices 0, 1 and 2 that
        // getLocation maps back.
        final List items = new ArrayList(3);
        items.add(".git/info/exclude (only for this repository)");
        items.add(".gitignore in repository root directory");
        items.add(".gitignore in parent directory");
        this.locationChooser.setItems(items);
        // The default is 2 (parent directory), and the stored value is bounded by Selection.clamp
        // to 0..items.size() - 1, which is 0..2 here.
        final int selection = Selection.clamp(0, PreferenceAccess.getInt("ignore.location", 2, fileSettings), items.size() - 1);
        this.locationChooser.setSelection(selection);
    }

    public IgnoreLocation getLocation() {
        final int selectionIndex = this.locationChooser.getSelectionIndex();
        // Every call writes the preference, so merely asking for the location also updates the
        // saved default.
        this.fileSettings.putInt("ignore.location", selectionIndex);
        if (selectionIndex == 0) {
            return IgnoreLocation.excludesFile;
        }
        if (selectionIndex == 1) {
            return IgnoreLocation.rootDir;
        }
        // Any index other than 0 or 1 falls back to the parent directory.
        return IgnoreLocation.parentDir;
    }

    public void bindLayout(final ButtonArgs buttonArgs) {
        this.locationChooser.setLayout(buttonArgs);
    }

    public GridBuilder createLayout() {
        // The grid is built on the parent of the chooser's path control, with the label in cell
        // (0,0) and the path control in cell (0,1).
        final GridBuilder gridBuilder = new GridBuilder(this.locationChooser.getSelectedPath().getParent());
        gridBuilder.setDefaultMargins();
        gridBuilder.setHorizontalSpacing();
        gridBuilder.setVerticalSpacing();
        gridBuilder.setTopAlignment();
        gridBuilder.add(this.locationChooser.getLabel(), 0, 0);
        gridBuilder.add(this.locationChooser.getSelectedPath(), 0, 1);
        return gridBuilder;
    }
}
