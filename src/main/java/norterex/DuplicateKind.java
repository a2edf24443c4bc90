package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the index holds a file under another spelling of its path, as on case-insensitive file systems.
 */
public enum DuplicateKind {
    none, caseOnly, duplicate;

    @NotNull
    public static DuplicateKind forPaths(@NotNull FilePath indexPath, @NotNull FilePath realPath) {
        if (indexPath.equals(realPath)) {
            return none;
        }
        return indexPath.toString().equalsIgnoreCase(realPath.toString()) ? caseOnly : duplicate;
    }
}
