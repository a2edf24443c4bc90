package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the file tables of a repository window show their files.
 */
public final class FileTableSettings {
    @NotNull
    private final SettingsStore store;

    public FileTableSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    /** Whether a file is shown by its full path rather than by its name. */
    public boolean isShowFullPath() {
        return store.getBoolean("fileTable.fullPath", true);
    }

    @NotNull
    public String format(@NotNull String path) {
        if (isShowFullPath()) {
            return path;
        }
        final int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1) + " - " + path.substring(0, slash);
    }
}
