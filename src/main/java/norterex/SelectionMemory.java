/*
 * Holds an ordered set of repository paths, stored in the preferences as one newline-separated
 * string. restore replaces the set from that string, save writes it back and remember replaces it
 * from a new selection. Every method locks the instance, and getPaths hands out a copy.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The paths of the repositories selected in the working tree window, kept in the preferences between runs.
 */
public final class SelectionMemory {
    private static final String KEY = "selected";

    private final Set<Path> paths = new LinkedHashSet<>();

    public synchronized void restore(@NotNull Preferences config) {
        paths.clear();
        // Blank lines are skipped and each path is trimmed, so stray whitespace or extra newlines
        // add no entries.
        for (String line : config.getString(KEY, "").split("\n")) {
            if (!line.isBlank()) {
                paths.add(Paths.get(line.trim()));
            }
        }
    }

    public synchronized void save(@NotNull Preferences config) {
        config.setString(KEY, paths.stream().map(Path::toString).collect(Collectors.joining("\n")));
    }

    public synchronized void remember(@NotNull Collection<Path> selected) {
        paths.clear();
        paths.addAll(selected);
    }

    @NotNull
    public synchronized Set<Path> getPaths() {
        return new LinkedHashSet<>(paths);
    }
}
