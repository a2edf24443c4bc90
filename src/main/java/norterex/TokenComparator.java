package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether two tokens are the same under the comparison options.
 */
final class TokenComparator {
   @NotNull
   private final ComparisonOptions options;

   TokenComparator(@NotNull ComparisonOptions options) {
      this.options = options;
   }

   boolean equals(@NotNull String left, @NotNull String right) {
      if (options.ignoreWhitespace() && left.isBlank() && right.isBlank()) {
         return true;
      }
      return options.ignoreCase() ? left.equalsIgnoreCase(right) : left.equals(right);
   }
}
