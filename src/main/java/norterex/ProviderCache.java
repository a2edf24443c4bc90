package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * What a provider has loaded from its hosting servers; clearing it makes the next refresh load everything anew.
 */
public final class ProviderCache {
  private final Map<Object, Object> entries = new ConcurrentHashMap<>();
  @NotNull
  private final AtomicLong generation;
  @NotNull
  private final AtomicLong clearedAt;

  public ProviderCache(@NotNull AtomicLong generation, @NotNull AtomicLong clearedAt) {
    this.generation = generation;
    this.clearedAt = clearedAt;
  }

  public void clear() {
    entries.clear();
    generation.incrementAndGet();
    clearedAt.set(System.currentTimeMillis());
  }
}
