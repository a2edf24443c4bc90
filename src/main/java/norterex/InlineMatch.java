package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A change inside a line as it is shown: where it starts and what kind it is.
 */
final class InlineMatch {
   final int start;
   @NotNull
   final Kind value;

   InlineMatch(int start, @NotNull Kind value) {
      this.start = start;
      this.value = value;
   }

   enum Kind {
      INSERTED, DELETED, MODIFIED
   }
}
