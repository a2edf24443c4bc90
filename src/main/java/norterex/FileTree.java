package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of the index, looked up by path.
 */
public final class FileTree {
    @NotNull
    private final List<RefResult> entries;

    FileTree(@NotNull List<RefResult> entries) {
        this.entries = entries;
    }

    /** The stages of the path, null if the index has no entry for it. */
    @Nullable
    public IndexPathEntry findEntry(@NotNull ContextRef path) {
        final String name = path.getPath();
        final List<RefResult> stages = new ArrayList<>();
        for (RefResult entry : entries) {
            if (entry.getPath().equals(name)) {
                stages.add(entry);
            }
        }
        return stages.isEmpty() ? null : new IndexPathEntry(stages);
    }
}
