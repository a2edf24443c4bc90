/*
 * Callback receiving each converted batch of merge request items.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MergeRequestListener {

  void onMergeRequests(@NotNull List mergeRequests);
}
