package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Questions about the file of a selected item.
 */
public final class FileChecks {
    private FileChecks() {
    }

    public static boolean isVersioned(@NotNull FileItem item) {
        return item.getFile() instanceof RepositoryFile file && file.isVersioned();
    }
}
