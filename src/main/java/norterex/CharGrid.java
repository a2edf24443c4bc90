/*
 * Growable character grid addressed as (row y, column x). Reads and writes pad missing rows and
 * columns with spaces, and toArray pads every row to the longest one.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class CharGrid {
  final List<List<Character>> cells = new ArrayList<List<Character>>();

  /**
   * Reading also grows the grid, so a charAt far outside the current bounds enlarges what toArray
   * returns.
   */
  protected char charAt(int y, int x) {
    while (cells.size() <= y)
      cells.add(new ArrayList<Character>());
    List<Character> line = cells.get(y);
    while (line.size() <= x)
      line.add(' ');
    return line.get(x);
  }

  protected void putChars(int y, int x, char... chars) {
    while (cells.size() <= y)
      cells.add(new ArrayList<Character>());
    List<Character> line = cells.get(y);
    // Extends the row to cover x through x + chars.length - 1; with no chars the row only grows to
    // length x.
    while (line.size() <= x + (chars.length-1))
      line.add(' ');
    for (char c : chars) {
      line.set(x++, c);
    }
  }

  protected char[][] toArray() {
    int maxWidth = 0;
    for (List<Character> line: cells)
      maxWidth = Math.max(maxWidth, line.size());

    char[][] result = new char[cells.size()][maxWidth];
    for (int y = 0; y < result.length; y++) {
      List<Character> line = cells.get(y);
      for (int x = 0; x < result[y].length; x++)
        result[y][x] = x < line.size() ? line.get(x) : ' ';
    }

    return result;
  }
}
