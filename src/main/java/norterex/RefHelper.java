package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Queries on the refs of a repository.
 */
final class RefHelper {
    private RefHelper() {
    }

    /** Whether the repository has remote-tracking branches of the remote. */
    static boolean contains(@NotNull UserIdentity remote, @NotNull RefStore refs) {
        final boolean[] found = {false};
        refs.scanRefs(Branch.R_REMOTES + remote.getName() + "/", false, ref -> found[0] = true);
        return found[0];
    }
}
