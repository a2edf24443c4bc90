package norterex;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * A lock file that this process holds until it ends once it has got it.
 */
public final class FileLock extends InstanceLock {

    // keeps the acquired locks reachable, so that they are not released before the process ends
    private static final Set<FileLock> HELD = ConcurrentHashMap.newKeySet();

    public FileLock(@NotNull Path file) {
        super(file);
    }

    public boolean tryLock(boolean retry) {
        if (!tryAcquire(retry)) {
            return false;
        }
        HELD.add(this);
        return true;
    }
}
