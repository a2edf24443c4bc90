/*
 * Keeps overlap entries stamped with the generation current when they were stored. Each time the
 * generation advances, entries older than the configured maximum age are dropped.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class GenerationalOverlapStore{
  final Map entries;
  private final AtomicLong generation;

  GenerationalOverlapStore()
  {
    entries = new HashMap();
    generation = new AtomicLong();
  }

  @Override
  public String toString(){
    return "OverlapStore[store=" + entries + ", generation=" + generation + "]";
  }

  final void put(final OverlapKey key, final OverlapEntry value){
    entries.put(key, value.withGeneration(generation.get()));
  }

  final long nextGeneration() {
    final long latest = generation.incrementAndGet();
    // Cutoff example: with latest 10 and max age 3, entries of generation below 7 are removed, so
    // generations 7 to 10 survive.
    final long newEntries = latest - OverlapRunner.config.getMaxAge();
    final Collection values = entries.values();
    values.removeIf(entry -> ((OverlapEntry) entry).generation < newEntries);
    return latest;
  }
}
