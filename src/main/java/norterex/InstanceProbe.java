package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Finds out whether a NorteRex instance is running: it is not when its lock can be taken (close releases it again).
 */
public final class InstanceProbe extends InstanceLock {

    public InstanceProbe(@NotNull Path lockFile) {
        super(lockFile);
    }

    public boolean probe(boolean retry, boolean force) {
        return tryAcquire(retry, force);
    }
}
