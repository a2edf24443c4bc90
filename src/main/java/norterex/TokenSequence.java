package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The tokens of some lines, with the character index at which each starts; lines are separated by a line-break token.
 */
final class TokenSequence {
   @NotNull
   private final List<String> tokens;
   private final int[] starts;

   private TokenSequence(@NotNull List<String> tokens) {
      this.tokens = tokens;
      this.starts = new int[tokens.size() + 1];
      for (int i = 0; i < tokens.size(); i++) {
         starts[i + 1] = starts[i] + tokens.get(i).length();
      }
   }

   @NotNull
   static TokenSequence create(@NotNull List lines, @NotNull Tokenizer tokenizer, int from, int to) {
      final List<String> tokens = new ArrayList<>();
      for (int i = from; i < to; i++) {
         if (i > from) {
            tokens.add("\n");
         }
         tokens.addAll(tokenizer.split((String)lines.get(i)));
      }
      return new TokenSequence(tokens);
   }

   int size() {
      return tokens.size();
   }

   @NotNull
   String get(int index) {
      return tokens.get(index);
   }

   /** The character index of the token; the size gives the length of the whole text. */
   int getStart(int index) {
      return starts[index];
   }

   /** The text of the tokens [from, to). */
   @NotNull
   String getText(int from, int to) {
      return String.join("", tokens.subList(from, to));
   }
}
