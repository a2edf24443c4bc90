package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the merge bases of two commits in the object store of the repository a config belongs to.
 */
final class MergeBaseFinder {
    private MergeBaseFinder() {
    }

    @NotNull
    static List<ObjectId> findMergeBases(@NotNull ObjectId a, @NotNull ObjectId b, @NotNull GitConfig repoConfig, @NotNull CancelToken cancelToken) throws GitException {
        // The config file sits directly in the git directory, so its parent is that directory.
        final Path gitDir = repoConfig.getPath().getParent();
        final ObjectDatabase objects = new ObjectDatabase(ObjectDatabase.resolveObjectsDir(gitDir), ObjectReplacements.NONE, ObjectIdFactory.SHA1, AccessGuard.NOOP);
        try {
            return CommitCertifier.findMergeBases(a, b, objects, cancelToken);
        } finally {
            // Each call opens its own object database and closes it here, also when the search
            // fails or is cancelled.
            objects.close();
        }
    }
}
