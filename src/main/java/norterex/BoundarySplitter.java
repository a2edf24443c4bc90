package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Splits words at the boundaries of a rule, e.g. at camel-case humps.
 */
final class BoundarySplitter {
   @NotNull
   private final BoundaryBase boundary;

   BoundarySplitter(@NotNull BoundaryBase boundary) {
      this.boundary = boundary;
   }

   /**
    * Asks the rule with the two characters swapped and digit changes always counted, and returns
    * the negation of its answer.
    */
   boolean isBoundary(char c, char next) {
      // the rule tells whether a character still belongs to the word of the character before it
      return !boundary.isBoundary(next, c, true);
   }
}
