/*
 * Holds the sort-by-name and group-by-state choices for one file list, read from Preferences and
 * written back to it. A factory picks the key prefix and the sort default. The menu built by
 * populateMenu changes the flags through private setters, and each real change is saved and then
 * announced to every registered change listener. Listeners are never removed, so they live as long
 * as this object.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FileSortSettings {
    private final List listeners;
    private final Preferences settings;
    /**
     * These are full preference keys, such as "std.wtFiles.sortByName" and
     * "std.wtFiles.groupByState" for the working-tree list.
     */
    private final String sortKey;
    private final String groupKey;

    private boolean sortByName; // Sort by file name or path
    private boolean groupByState; // Group by change state

    public static FileSortSettings forWorkingTree(@NotNull Preferences preferences) {
        if (preferences == null) {
            reportNullValue(0);
        }
        return new FileSortSettings(preferences, "std.wtFiles", false);
    }

    /**
     * Graph file lists sort by file name by default and working-tree lists sort by path; grouping
     * is off by default for both.
     */
    public static FileSortSettings forGraph(@NotNull Preferences preferences) {
        if (preferences == null) {
            reportNullValue(1);
        }
        return new FileSortSettings(preferences, "std.graphFiles", true);
    }

    private FileSortSettings(@NotNull Preferences settings, String prefix, boolean sortDefault) {
        if (settings == null) {
            reportNullValue(2);
        }
        this.listeners = new ArrayList();
        this.settings = settings;
        this.sortKey = prefix + ".sortByName";
        this.groupKey = prefix + ".groupByState";
        this.sortByName = settings.getBoolean(sortKey, sortDefault);
        this.groupByState = settings.getBoolean(groupKey, false);
    }

    public boolean isSortByName() {
        return sortByName;
    }

    /**
     * Setting the current value again returns early, so the preference is not rewritten and
     * listeners hear only of real changes.
     */
    private void setSortByName(boolean sortByName) {
        if (this.sortByName == sortByName) {
            return;
        }

        this.sortByName = sortByName;
        settings.putBoolean(sortKey, sortByName);
        notifyChanged();
    }

    public boolean isGroupByState() {
        return groupByState;
    }

    private void setGroupByState(boolean groupByState) {
        if (this.groupByState == groupByState) {
            return;
        }

        this.groupByState = groupByState;
        settings.putBoolean(groupKey, groupByState);
        notifyChanged();
    }

    public void populateMenu(MenuBuilder parent) {
        parent.addSeparator();
        // The two sort items show opposite checked states, so exactly one of them is marked.
        parent.addItem(MenuItems.create(
                "Sort by Path",
                !sortByName,
                () -> setSortByName(false)
        ));
        parent.addItem(MenuItems.create(
                "Sort by File Name",
                sortByName,
                () -> setSortByName(true)
        ));
        parent.addSeparator();
        parent.addItem(MenuItems.create(
                "Group by State",
                groupByState,
                selected -> setGroupByState(!selected)
        ));
    }

    public void addChangeListener(Runnable runnable) {
        listeners.add(runnable);
    }

    /**
     * Listeners run synchronously, in the order they were added, on the caller's thread.
     */
    private void notifyChanged() {
        for (Runnable runnable : (List<Runnable>) listeners) {
            runnable.run();
        }
    }

    /**
     * Always throws an IllegalArgumentException and never returns.
     */
    private static void reportNullValue(int argIndex) {
        final Object[] parameters = new Object[1];
        parameters[0] = "0";
        final String formattedMessage = String.format("Argument %s for @NotNull parameter must not be null", parameters);
        throw new IllegalArgumentException(formattedMessage);
    }
}
