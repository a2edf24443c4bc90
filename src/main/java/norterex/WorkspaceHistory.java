/*
 * Persists groups of repository paths under the lastSelection section of the settings store and
 * reads them back. The three getters hand out one shared Groups instance, so anything remembered
 * through one is read through the others. remember replaces the whole section, writing each
 * group's keys prefixed with its index and writing the count last, and getGroups walks the indexes
 * from 0 up to that count.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repository groups that the windows showed, kept in the settings to open them again.
 */
public final class WorkspaceHistory {
    @NotNull
    private final Groups lastSelection;

    public WorkspaceHistory(@NotNull SettingsStore store) {
        lastSelection = new Groups(store.getSection("lastSelection"));
    }

    /** The groups of the windows closed last. */
    @NotNull
    public Groups getLastSelection() {
        return lastSelection;
    }

    /** The groups to open again at start: those of the windows closed last. */
    @NotNull
    public Groups getCurrent() {
        return lastSelection;
    }

    /** The groups a new window opens, the one closed most recently first. */
    @NotNull
    public Groups getRecent() {
        return lastSelection;
    }

    public static final class Groups {
        @NotNull
        private final SettingsStore store;

        Groups(@NotNull SettingsStore store) {
            this.store = store;
        }

        public void remember(@NotNull Collection<SelectionInfo> groups) {
            // The section is cleared first, so remembering fewer groups than before leaves no
            // stale keys at higher indexes.
            store.reset();
            int index = 0;
            for (SelectionInfo group : groups) {
                final List<String> paths = new ArrayList<>();
                for (Path path : group.getPaths()) {
                    paths.add(path.toString());
                }
                store.setString(index + ".type", group.getType().name());
                // Paths are joined with newlines, so /a and /b are stored as one value with a
                // newline between them.
                store.setString(index + ".paths", String.join("\n", paths));
                store.setString(index + ".selected", group.getSelectedPath() != null ? group.getSelectedPath().toString() : null);
                index++;
            }
            store.setInt("count", index);
        }

        @NotNull
        public List<SelectionInfo> getGroups() {
            final List<SelectionInfo> groups = new ArrayList<>();
            final int count = store.getInt("count", 0);
            for (int index = 0; index < count; index++) {
                final String type = store.getString(index + ".type", null);
                final String paths = store.getString(index + ".paths", null);
                // An index missing its type or paths is skipped rather than failing the whole
                // read.
                if (type == null || paths == null) {
                    continue;
                }
                final List<Path> list = new ArrayList<>();
                for (String path : paths.split("\n")) {
                    // Empty pieces are dropped, so an empty paths value reads back as an empty
                    // list.
                    if (!path.isEmpty()) {
                        list.add(Path.of(path));
                    }
                }
                final String selected = store.getString(index + ".selected", null);
                // valueOf throws IllegalArgumentException if the stored type name matches no
                // WindowType constant.
                groups.add(new SelectionInfo(WindowType.valueOf(type), list, selected != null ? Path.of(selected) : null));
            }
            return groups;
        }
    }
}
