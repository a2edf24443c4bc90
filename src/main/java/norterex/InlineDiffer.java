package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the changes inside lines that a line diff has paired.
 */
public interface InlineDiffer {
   @NotNull
   List computeRanges(@NotNull List leftLines, int leftIndex, @NotNull List rightLines, @Nullable ObjectPath path, int leftOffset, int rightOffset);

   /** The character index at which the change starts in the left tokens, plus the offset. */
   static int getStartIndex(@NotNull TokenSequence tokens, @NotNull Change change, int offset) {
      return tokens.getStart(change.leftStart()) + offset;
   }
}
