/*
 * Supplies a list of items for the flag forRow; RowsDrawer hands one to CommitRefRow.
 */
package norterex;

import java.util.List;

public interface ListSource {
  List getItems(boolean forRow);
}
