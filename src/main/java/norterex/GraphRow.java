/*
 * Narrows getRow to CommitRefRow, which RowsDrawer reads layers and lanes from.
 */
package norterex;

public interface GraphRow extends GraphItem {
  @Override
  CommitRefRow getRow();
}
