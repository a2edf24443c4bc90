/*
 * Holds the minimum change length and decides whether a change between two token sequences becomes
 * an inline match, and of which kind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which changes inside lines are worth showing: those touching at least the minimum number of characters.
 */
record MatchOptions(int minimumLength) {
   @Nullable
   static InlineMatch createMatch(int startIndex, @NotNull Change change, @NotNull TokenSequence left, @NotNull TokenSequence right, @NotNull MatchOptions options) {
      // Token indexes are turned into character offsets, so each span is a character count.
      final int removed = left.getStart(change.leftEnd()) - left.getStart(change.leftStart());
      final int added = right.getStart(change.rightEnd()) - right.getStart(change.rightStart());
      // A minimum below 1 counts as 1, so empty changes never match; e.g. minimum 3 with 2 removed
      // and 0 added gives null.
      if (Math.max(removed, added) < Math.max(1, options.minimumLength())) {
         return null;
      }
      final InlineMatch.Kind kind = removed == 0 ? InlineMatch.Kind.INSERTED : added == 0 ? InlineMatch.Kind.DELETED : InlineMatch.Kind.MODIFIED;
      return new InlineMatch(startIndex, kind);
   }
}
