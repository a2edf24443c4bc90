package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A file of the overlap index: its path and, for the commits where it had another one (after a rename), that path.
 */
public record IndexValue(@NotNull String path, @NotNull Map<IndexKey, String> otherPaths) {

    /** The path of the file in the commit of the key. */
    @NotNull
    public String relativeTo(@NotNull IndexKey key) {
        // Commits without an entry in otherPaths use the file's main path.
        return otherPaths.getOrDefault(key, path);
    }
}
