package norterex;

/**
 * One end of a text range that a merge takes over: a line and column of the target side and the matching line and
 * column of the source side.
 */
final class TextEdge {
  final int sideLine;
  final int sideColumn;
  final int layoutLine;
  final int layoutColumn;

  TextEdge(int sideLine, int sideColumn, int layoutLine, int layoutColumn) {
    this.sideLine = sideLine;
    this.sideColumn = sideColumn;
    this.layoutLine = layoutLine;
    this.layoutColumn = layoutColumn;
  }

  @Override
  public String toString() {
    return sideLine + ":" + sideColumn + "->" + layoutLine + ":" + layoutColumn;
  }
}
