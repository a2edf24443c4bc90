/*
 * Picks a fill color for each ref label from five theme colors looked up by key once, at
 * construction. Labels with no branch get the "other" color. Auxiliary labels get their own color
 * only while highlighting is switched on. Other branches split into remote and local, and
 * getDefaultColor hands back the border color.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

final class BranchColorPalette
implements RefColorProvider {
   private final Color localColor;
   private final Color remoteColor;
   private final Color auxiliaryColor;
   private final Color otherColor;
   private final Color borderColor;
   private boolean highlightAuxiliary;

   public BranchColorPalette(@NotNull ColorTheme theme) {
      this.localColor = theme.getColor("graph.branch.local");
      this.remoteColor = theme.getColor("graph.branch.remote");
      this.auxiliaryColor = theme.getColor("graph.branch.auxiliary");
      this.otherColor = theme.getColor("graph.branch.other");
      this.borderColor = theme.getColor("graph.ref.border");
   }

   @Override
   public Color getColorFor(RefLabelInfo info) {
      // The cast assumes every label passed in is a GraphRefLabel; any other RefLabelInfo throws
      // ClassCastException here.
      GraphRefLabel branch = (GraphRefLabel)info;
      Branch info2 = branch.getBranch();
      if (info2 == null) {
         return this.otherColor;
      }
      // This check comes before the remote test, so an auxiliary remote branch shows the auxiliary
      // color while the flag is on.
      if (this.highlightAuxiliary && branch.isAuxiliary()) {
         return this.auxiliaryColor;
      }
      if (info2.isRemote()) {
         return this.remoteColor;
      }
      return this.localColor;
   }

   @Override
   public Color getDefaultColor() {
      return this.borderColor;
   }

   public boolean getHighlightAuxiliary() {
      return this.highlightAuxiliary;
   }

   /**
    * The flag is read on every getColorFor call, so a change applies from the next call on.
    */
   public void setHighlightAuxiliary(boolean rebasing) {
      this.highlightAuxiliary = rebasing;
   }
}
