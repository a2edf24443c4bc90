/*
 * Holds a concurrent map of loaded entries and two counters. clear empties the map and increments
 * both the refresh and merge counters, so each clear shows up as new counter values.
 */
package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * What a provider has loaded from its hosting servers; clearing it makes the next refresh load everything anew.
 */
public class ProviderCache implements SequenceCounters {
  private final Map<Object, Object> entries = new ConcurrentHashMap<>();
  @NotNull
  private final AtomicLong refreshCount;
  @NotNull
  private final AtomicLong mergeCount;

  protected ProviderCache() {
    this(new AtomicLong(), new AtomicLong());
  }

  /**
   * The counters are stored as given, so caches built with the same AtomicLong objects advance
   * them together.
   */
  public ProviderCache(@NotNull AtomicLong refreshCount, @NotNull AtomicLong mergeCount) {
    this.refreshCount = refreshCount;
    this.mergeCount = mergeCount;
  }

  @NotNull
  @Override
  public AtomicLong refreshes() {
    return refreshCount;
  }

  @NotNull
  @Override
  public AtomicLong merges() {
    return mergeCount;
  }

  public void clear() {
    entries.clear();
    refreshCount.incrementAndGet();
    mergeCount.incrementAndGet();
  }
}
