/*
 * Callback that receives the current filter text, whether filtering is active, and a timing flag.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface FilterChangeListener {

  void onChange(@Nullable String filterText, boolean isFiltering, boolean isDelayed);

}
