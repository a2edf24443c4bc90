/*
 * Supplies the paint decisions for branch-graph rows: line color and dashing, text color, font
 * weight, and label and border colors. Label and border colors are passed through to the palette.
 * Line and text colors both follow the commit's ahead/behind state, but a good or bad verdict
 * overrides the text color first. decorateRow takes its commit from resolveCommit, which may read
 * it from the parent layer instead of this one.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class BranchGraphStyler extends BaseRowStyle {
   private final RefColorProvider palette;

   public BranchGraphStyler(@NotNull BranchColorPalette palette, @NotNull ColorTheme theme) {
      super(theme);
      this.palette = palette;
   }

   @Override
   public void decorateRow(BranchGraphLayer owner, List layers, boolean isPrimary, PaintSink sink) {
      Color color;
      BranchCommit commit = resolveCommit(owner);
      switch (commit.getState()) {
         case AHEAD: {
            // An AHEAD commit whose push state is unknown falls back to the common color instead
            // of the ahead color.
            color = commit.getPushState() != PushState.unknown
                  ? colors.getAheadColor()
                  : colors.getCommonColor();
            break;
         }
         case BEHIND:
         case INCOMING: {
            color = colors.getBehindColor();
            break;
         }
         case AUXILIARY: {
            color = colors.getAuxiliaryColor();
            break;
         }
         default: {
            color = colors.getCommonColor();
         }
      }
      sink.setColor(color);
      // Dashing is decided from the owner's source and target commits, not from the commit
      // resolved above for the color.
      BranchCommit source = (BranchCommit)owner.getSource();
      BranchCommit target = (BranchCommit)owner.getCommit();
      boolean alreadyMerged = source.isHighlighted();
      if (alreadyMerged) {
         sink.setDashed(true);
      }
      // Dashing also applies when any entry pairs the target commit with a false flag; the loop
      // stops at the first such entry.
      for (ApiPair pair : (List<ApiPair>)source.getEntries()) {
         if (pair.first != target || (Boolean)pair.second) continue;
         sink.setDashed(true);
         break;
      }
   }

   @Override
   @NotNull
   public Color getTextColor(@NotNull RefSource layer) {
      BranchCommit commit = (BranchCommit)layer.getCommit();
      CommitVerdict verdict = commit.getVerdict();
      // The verdict is checked before the state, so a good or bad commit never gets an ahead,
      // behind or auxiliary text color.
      if (verdict == CommitVerdict.good) {
         return colors.getGoodColor();
      }
      if (verdict == CommitVerdict.bad) {
         return colors.getBadColor();
      }
      // This switch has no default, so any state not listed falls out to the common color below.
      switch (commit.getState()) {
         case AHEAD: {
            return colors.getAheadColor();
         }
         case INCOMING: 
         case BEHIND: {
            return colors.getBehindColor();
         }
         case AUXILIARY: {
            return colors.getAuxiliaryColor();
         }
      }
      return colors.getCommonColor();
   }

   @Override
   @NotNull
   public FontVariant getFont(@NotNull RefSource refSource) {
      BranchCommit commit = (BranchCommit)refSource.getCommit();
      AheadBehindState state = commit.getState();
      PushState pushState = commit.getPushState();
      // Bold needs both conditions: an AHEAD commit with any push state other than pushable stays
      // normal.
      if (state == AheadBehindState.AHEAD && pushState == PushState.pushable) {
         return FontVariant.bold;
      }
      return FontVariant.normal;
   }

   @Override
   @NotNull
   public Color getBranchColor(@NotNull RefLabelInfo info) {
      return palette.getColorFor(info);
   }

   @Override
   @NotNull
   public Color getBorderColor() {
      return this.palette.getDefaultColor();
   }

   @NotNull
   private BranchCommit resolveCommit(BranchGraphLayer layer) {
      BranchGraphLayer par = layer.getParent();
      if (par == null) {
         return (BranchCommit)layer.getRow().getCommit();
      }
      // A layer that has a parent must carry a position; the assertion guards the unboxing that
      // follows.
      int pos = Assertions.assertNotNull(layer.getPosition());
      // a parent that does not directly follow this layer supplies the commit
      if (par.getBounds().getIndex() != pos + 1) {
         // For example, at position 3 a parent at index 4 leaves this layer's own row in use,
         // while a parent at index 7 supplies its row instead.
         return (BranchCommit)par.getRow().getCommit();
      }
      return (BranchCommit)layer.getRow().getCommit();
   }
}
