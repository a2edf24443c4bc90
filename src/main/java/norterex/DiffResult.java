package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The changes a sequence diff found between two sequences, in order.
 */
public final class DiffResult {
  @NotNull
  private final List changes;

  public DiffResult(@NotNull List changes) {
    this.changes = List.copyOf(changes);
  }

  @NotNull
  public List getChanges() {
    return changes;
  }

  @Override
  public String toString() {
    return changes.toString();
  }
}
