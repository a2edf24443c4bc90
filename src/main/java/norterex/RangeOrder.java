package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders scan ranges, pairs of a directory and how deep it is scanned, by their directories.
 */
final class RangeOrder implements Comparator<Pair> {
  @NotNull
  private final Comparator<ContextRef> pathOrder;

  RangeOrder(@NotNull Comparator<ContextRef> pathOrder) {
    this.pathOrder = pathOrder;
  }

  @Override
  public int compare(Pair first, Pair second) {
    return pathOrder.compare((ContextRef) first.first, (ContextRef) second.first);
  }
}
