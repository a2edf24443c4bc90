package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The watching of an open repository for changes, as its model knows it: the root that is watched.
 */
public final class FileMonitor {
    @NotNull
    private final Path root;

    public FileMonitor(@NotNull Path root) {
        this.root = root;
    }

    @NotNull
    public Path getRoot() {
        return root;
    }
}
