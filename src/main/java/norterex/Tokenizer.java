package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Splits a line into tokens: words (split further by the splitter), runs of white space and single other characters.
 */
final class Tokenizer {
   @NotNull
   private final BoundarySplitter splitter;

   Tokenizer(@NotNull BoundarySplitter splitter) {
      this.splitter = splitter;
   }

   @NotNull
   List<String> split(@NotNull String line) {
      final List<String> tokens = new ArrayList<>();
      int start = 0;
      for (int i = 1; i <= line.length(); i++) {
         if (i == line.length() || isBoundary(line.charAt(i - 1), line.charAt(i))) {
            tokens.add(line.substring(start, i));
            start = i;
         }
      }
      return tokens;
   }

   private boolean isBoundary(char c, char next) {
      final int kind = kindOf(c);
      if (kind != kindOf(next) || kind == 2) {
         return true;
      }
      return kind == 0 && splitter.isBoundary(c, next);
   }

   // 0: letter or digit, 1: white space, 2: anything else
   private static int kindOf(char c) {
      return Character.isLetterOrDigit(c) ? 0 : Character.isWhitespace(c) ? 1 : 2;
   }
}
