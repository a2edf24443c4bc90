/*
 * Marked commits are kept in a HashSet, so membership follows Commit3's equals and hashCode.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The commits of a walk marked so far.
 */
final class AncestorFilter {
  private final Set<Commit3> marked;

  AncestorFilter(@NotNull CacheStatistics statistics) {
    // The initial capacity is the entry count capped at 1024; for example, 50,000 cache entries
    // give 1024, so large caches do not allocate a huge table up front.
    marked = new HashSet<>(Math.min(statistics.getEntryCount(), 1024));
  }

  void mark(@NotNull Commit3 commit) {
    marked.add(commit);
  }

  boolean isMarked(@NotNull Commit3 commit) {
    return marked.contains(commit);
  }
}
