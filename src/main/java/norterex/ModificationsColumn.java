/*
 * Sortable column titled "Modifications". For each file change it renders the modified, added and
 * removed line counts as "~m +a -r", each part in a strengthened scheme colour. Rows sort by the
 * file's path, not by the counts.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public class ModificationsColumn extends SortableColumnBase {
  private final ColorScheme colors;

  public ModificationsColumn(ColorScheme colors) {
    super(
      "Modifications"
    );
    this.colors = colors;
  }

  protected void renderCell(@NotNull FileChange change, @NotNull LogEntry entry) {
    int modifiedLines = change.getModifiedLines();
    // Zero counts are skipped. For example, modified 0, added 5 and removed 2 render as "+5 -2".
    if (modifiedLines > 0) {
      entry.append("~" + modifiedLines, new TextStyle(intensify(this.colors.getModified())));
    }

    int addedLines = change.getAddedLines();
    if (addedLines > 0) {
      // A space is added only when the entry already holds text, so the first part shown has no
      // leading space.
      if (entry.getLength() > 0) {
        entry.append(" ");
      }

      entry.append("+" + addedLines, new TextStyle(intensify(this.colors.getAdded())));
    }

    int removedLines = change.getRemovedLines();
    if (removedLines > 0) {
      if (entry.getLength() > 0) {
        entry.append(" ");
      }

      entry.append("-" + removedLines, new TextStyle(intensify(this.colors.getRemoved())));
    }

  }

  public int compareChanges(@NotNull FileChange change1, @NotNull FileChange change2, boolean ascending) {
    // Sorts by path order of the refs; withDirection applies the ascending flag to that result.
    int compare = PathNodeOrder.INSTANCE.compare(change1.getRef(), change2.getRef());
    return VersionComparator.withDirection(compare, ascending);
  }

  // Strengthens the color by multiplying its distance from white.
  private static Color intensify(Color color) {
    int red = color.getRed();
    int green = color.getGreen();
    int blue = color.getBlue();
    // With intensity 6, red 230 becomes 255 - 25 * 6 = 105, while red 200 gives 255 - 330 = -75,
    // clamped to 0.
    int intensity = 6;
    red = Math.max(0, 255 - (255 - red) * intensity);
    green = Math.max(0, 255 - (255 - green) * intensity);
    blue = Math.max(0, 255 - (255 - blue) * intensity);
    return new Color(red, green, blue);
  }

  @Override
  protected void renderCell(@NotNull Object change, @NotNull LogEntry entry) {
    renderCell((FileChange) change, entry);
  }

  @Override
  public int compare(@NotNull Object change1, @NotNull Object change2, boolean ascending) {
    return compareChanges((FileChange) change1, (FileChange) change2, ascending);
  }
}
