package norterex;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * The counters that number the refreshes of a provider's state and the merges into it, so that a later result wins.
 */
public interface SequenceCounters {
    @NotNull
    AtomicLong refreshes();

    @NotNull
    AtomicLong merges();
}
