/*
 * Maps a graph row to a paint style. An explicit label position of below or above decides first.
 * Otherwise a commit node with more header items than entries gets the diagonal style, unless the
 * row is highlighted.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class RowPlacer
implements StyleFactory {
   @NotNull
   public PaintStyle getPlacement(@NotNull BranchCommit layer) {
      List entries = layer.getEntries();
      if (layer.getLabelPosition() == LabelPosition.below) {
         return PaintStyle.filledStyle;
      }
      if (layer.getLabelPosition() == LabelPosition.above) {
         return PaintStyle.hollowStyle;
      }
      // For example, 3 header items against 2 entries on an unhighlighted row gives diagonal,
      // while equal counts or a highlighted row gives empty.
      if (layer.getCommitNode().getHeader().size() > entries.size() && !layer.isHighlighted()) {
         return PaintStyle.diagonalStyle;
      }
      return PaintStyle.emptyStyle;
   }

   @Override
   @NotNull
   public PaintStyle createStyle(@NotNull GraphRow row) {
      // The cast assumes every row passed in is a BranchCommit.
      return this.getPlacement((BranchCommit)row);
   }
}
