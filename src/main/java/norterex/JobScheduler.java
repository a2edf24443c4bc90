/*
 * Runs jobs keyed by UUID, which cancel uses; isEnabled is true unless an implementation overrides
 * it.
 */
package norterex;

import java.util.UUID;

public interface JobScheduler {
    void addListener(UuidTaskRunner runahead);

    void schedule(UUID uuid, Runnable job);

    void shutdown();

    void flush();

    boolean cancel(UUID uuid);

    default boolean isEnabled() {
        return true;
    }
}
