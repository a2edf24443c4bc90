package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * What a line diff records per line beyond its changed blocks, e.g. the lines whose changes it ignored.
 */
final class Metadata {
  private final Map<Integer, List<Object>> left = new TreeMap<>();
  private final Map<Integer, List<Object>> right = new TreeMap<>();

  void add(@NotNull DiffSide side, int line, @NotNull Object value) {
    (side == DiffSide.LEFT ? left : right).computeIfAbsent(line, l -> new ArrayList<>()).add(value);
  }

  boolean isEmpty() {
    return left.isEmpty() && right.isEmpty();
  }

  /** Hands each line below the length that has metadata to the consumer of its side. */
  void forEachLine(@NotNull BiConsumer<Integer, List> leftConsumer, @NotNull BiConsumer<Integer, List> rightConsumer, int leftLength, int rightLength) {
    forEach(left, leftConsumer, leftLength);
    forEach(right, rightConsumer, rightLength);
  }

  private static void forEach(@NotNull Map<Integer, List<Object>> lines, @NotNull BiConsumer<Integer, List> consumer, int length) {
    for (Map.Entry<Integer, List<Object>> entry : lines.entrySet()) {
      if (entry.getKey() < length) {
        consumer.accept(entry.getKey(), List.copyOf(entry.getValue()));
      }
    }
  }
}
