package norterex;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The lock file that only one running NorteRex instance holds; the operating system frees it when the process ends.
 */
public class InstanceLock implements Closeable {

    private static final int RETRIES = 10;
    private static final long RETRY_DELAY_MS = 200;
    // a lock whose channel is collected is released, so held locks stay reachable until closed
    private static final Set<InstanceLock> HELD = ConcurrentHashMap.newKeySet();

    private final Path lockFile;
    private FileChannel channel;
    private FileLock lock;

    public InstanceLock(@NotNull Path lockFile) {
        this.lockFile = lockFile;
    }

    public final boolean tryAcquire(boolean retry) {
        return tryAcquire(retry, false);
    }

    /**
     * @param retry try again for a while, as an instance may just be exiting
     * @param force accept also where the file system does not support locking
     */
    public final synchronized boolean tryAcquire(boolean retry, boolean force) {
        if (lock != null) {
            return true;
        }
        for (int attempt = 0; ; attempt++) {
            try {
                if (channel == null) {
                    Files.createDirectories(lockFile.toAbsolutePath().getParent());
                    channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                }
                lock = channel.tryLock();
                if (lock != null) {
                    HELD.add(this);
                    return true;
                }
            } catch (OverlappingFileLockException e) {
                return false;
            } catch (IOException e) {
                LoggerFactory.getLogger("norterex.system").warn("Could not lock " + lockFile, e);
                if (force) {
                    return true;
                }
            }
            if (!retry || attempt >= RETRIES) {
                return false;
            }
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        try {
            if (lock != null) {
                lock.release();
            }
        } finally {
            HELD.remove(this);
            lock = null;
            if (channel != null) {
                channel.close();
                channel = null;
            }
        }
    }
}
