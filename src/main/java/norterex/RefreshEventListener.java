package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Every callback has an empty default, so implementers override only the events they need.
 */
public interface RefreshEventListener {
  /**
   * Default is an empty implementation.
   */
  default void onPathsChanged (
    final @NotNull Set /*Path*/ changes)
  {
  }

  /**
   * @param item   the node that has been added
   */
  default void onItemAdded (
    final @NotNull RepositoryNode item)
  {
  }

  /**
   * @param item   the node that will be removed
   */
  default void onItemRemoved (
    final @NotNull RepositoryNode item)
  {
  }

  /**
   * Receives a whole batch at once; the parameters are raw collections of RepositoryNode.
   */
  default void onBatchChanged(
    final @NotNull Set /*RepositoryNode*/ changed,
    final @NotNull List /*RepositoryNode*/ ordered,
    final @NotNull Set /*RepositoryNode*/ confirmed)
  {
  }


  default void onStateChanged(
    final @NotNull FileStatus status,
    final boolean hasBeenChanged)
  {
  }
}
