/*
 * ToolSettings for the compare tool, adding two boolean preferences kept in the inherited store.
 * "compareWorkingTree" defaults to false and "showChooser" defaults to true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The compare tool and how files are compared.
 */
public final class CompareSettings extends ToolSettings {
    public CompareSettings(@NotNull SettingsStore store) {
        super(store);
    }

    @NotNull
    @Override
    public String getTitle() {
        // The title is translated each time it is asked for.
        return CompareTexts.title();
    }

    public boolean isCompareWorkingTree() {
        // The default applies while the key has never been set in the store.
        return store.getBoolean("compareWorkingTree", false);
    }

    public void setCompareWorkingTree(boolean compareWorkingTree) {
        store.setBoolean("compareWorkingTree", compareWorkingTree);
    }

    public boolean isShowChooser() {
        return store.getBoolean("showChooser", true);
    }

    public void setShowChooser(boolean showChooser) {
        store.setBoolean("showChooser", showChooser);
    }
}
