/*
 * Pairs parsed packed refs with the file's modification time, so that a later isUpToDate call can
 * compare a fresh mtime against the stored one. Both static methods build a PackedRefsFile from
 * the repository's common dir and ref map, and they wrap any IOException in a RefException.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.jetbrains.annotations.NotNull;

public class PackedRefsSnapshot {

    final PackedRefs refs;
    /**
     * Milliseconds since the epoch, or -1 when the file was absent.
     */
    private final long mtime;

    public static PackedRefsSnapshot load(Repository2 repository) throws RefException {
        try {
            PackedRefsFile file = new PackedRefsFile(RepositoryLayout.getCommonDir(repository.getLayout()), repository.getRefMap());
            PackedRefs packedRefs = file.read();
            long m = lastModified(file);

            return new PackedRefsSnapshot(packedRefs, m);
        } catch (IOException e) {
            throw new RefException(e);
        }
    }

    public static boolean isUpToDate(@NotNull PackedRefsSnapshot snapshot, @NotNull Repository2 repository) throws RefException {
        try {
            long currentMTime = lastModified(new PackedRefsFile(RepositoryLayout.getCommonDir(repository.getLayout()), repository.getRefMap()));
            if (PackedRefsLoader.LOG.isDebugEnabled())
                PackedRefsLoader.LOG.debug("Checking packed refs mtime. Old: " + snapshot.mtime + ", New: " + currentMTime + ", UpToDate=" + (currentMTime == snapshot.mtime ? "true" : "false"));
            // Only equality counts, so any change makes the snapshot stale, including a timestamp
            // that moved backwards. A file missing both times compares -1 with -1 and stays up to
            // date.
            return currentMTime == snapshot.mtime;
        } catch (IOException e) {
            throw new RefException(e);
        }
    }

    public PackedRefsSnapshot(PackedRefs refs, long time) {
        this.refs = refs;
        mtime = time;
    }

    public PackedRefs getRefs() {
        return refs;
    }

    private static long lastModified(PackedRefsFile file) throws IOException {
        try {
            // Follows symlinks, because no link option is passed to getLastModifiedTime.
            return Files.getLastModifiedTime(file.getPath()).toMillis();
        } catch (NoSuchFileException e) {
            // A missing packed refs file is reported as -1
            return -1;
        }
    }
}
