package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ListDropSink {
  /**
   * Returns <code>true</code> if items can be inserted at the given index.
   */
  boolean canInsertAt(@NotNull List<Object> items, int index);

  /**
   * Inserts items at the index.
   */
  void insertAt(@NotNull List<Object> items, int index);

  /**
   * Returns <code>true</code> if items can be inserted near the given row and x.
   */
  boolean canInsertNear(@NotNull List<Object> items, int row, int x);

  /**
   * Inserts items near the given row index.
   */
  void insertNear(@NotNull List<Object> items, int row, int x);
}
