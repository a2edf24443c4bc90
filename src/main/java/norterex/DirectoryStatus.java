package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The status of a directory that a status scan reports: its path and what the scan does with it.
 */
public final class DirectoryStatus {
    @NotNull
    private final FilePath path;
    @NotNull
    private final ScanAction action;

    /**
     * Both values are set once here and never change afterwards.
     */
    public DirectoryStatus(@NotNull FilePath path, @NotNull ScanAction action) {
        this.path = path;
        this.action = action;
    }

    @NotNull
    public FilePath getPath() {
        return path;
    }

    @NotNull
    public ScanAction getAction() {
        return action;
    }
}
