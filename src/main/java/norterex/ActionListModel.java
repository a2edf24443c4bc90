/*
 * Keeps an ordered list of action ids as one comma-joined string under the "actions" key of a
 * settings store. Each call reads and splits the stored string again, so no list is held between
 * calls, and insert writes the whole joined list back.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The ordered ids of the actions of a toolbar, kept in its settings section as a comma-separated list.
 */
public final class ActionListModel {
    private static final String KEY = "actions";

    private final SettingsStore store;

    public ActionListModel(@NotNull SettingsStore store) {
        this.store = store;
    }

    public int indexOf(@NotNull String actionId) {
        return getIds().indexOf(actionId);
    }

    /**
     * ids.add throws IndexOutOfBoundsException for an index below zero or above the list size, and
     * duplicates are not checked; for example, stored "a,c" with insert(1, "b") writes "a,b,c".
     */
    public void insert(int index, @NotNull String actionId) {
        final List<String> ids = getIds();
        ids.add(index, actionId);
        store.setString(KEY, String.join(",", ids));
    }

    @NotNull
    private List<String> getIds() {
        final String value = store.getString(KEY, "");
        // The empty case is handled apart because "".split(",") yields one empty element, which
        // would count as an id.
        return value == null || value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
