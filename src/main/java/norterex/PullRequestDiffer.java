/*
 * Compares one left line against each right line token by token. For every change the match
 * options accept, it reports a range pair that spans both whole lines.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PullRequestDiffer implements InlineDiffer {
   private final TokenComparator matcher;
   private final MatchOptions options;

   public PullRequestDiffer(MatchOptions options, ComparisonOptions comparisonOptions) {
      this.options = options;
      this.matcher = new TokenComparator(comparisonOptions);
   }

   @Override
   public List computeRanges(List leftLines, int leftIndex, List rightLines, @Nullable ObjectPath path, int leftOffset, int rightOffset) {
      Tokenizer tokenizer = new Tokenizer(new BoundarySplitter(new CamelCaseBoundary()));
      List ranges = new ArrayList();

      // An empty rightLines yields an empty list.
      for(int rightIndex = 0; rightIndex < rightLines.size(); ++rightIndex) {
         // leftIndex must be a valid index into leftLines, or subList throws; the same one-line
         // slice is re-tokenized on every pass.
         List leftLine = leftLines.subList(leftIndex, leftIndex + 1);
         TokenSequence leftTokens = TokenSequence.create(leftLine, tokenizer, 0, leftLine.size());
         List rightLine = rightLines.subList(rightIndex, rightIndex + 1);
         TokenSequence rightTokens = TokenSequence.create(rightLine, tokenizer, 0, rightLine.size());
         DiffResult result = SequenceDiff.create(leftTokens, rightTokens, this.matcher).compute(false, new DiffSettings(null, null, null, null, false), 10);
         if (result != null) {
            Iterator iterator = result.getChanges().iterator();

            while(iterator.hasNext()) {
               Change change = (Change)iterator.next();
               int startIndex = InlineDiffer.getStartIndex(leftTokens, change, 0);
               InlineMatch match = MatchOptions.createMatch(startIndex, change, leftTokens, rightTokens, this.options);
               // Each accepted change adds a range covering the whole lines, not just the changed
               // tokens. A left line of "fooBar" (6 characters) spans columns 0 to 5, and an empty
               // line gives an end column of -1. Several accepted changes in one pair add several
               // ranges that differ only in match.value.
               if (match != null) {
                  ranges.add(new InlineDiffRange(leftIndex, 0, leftIndex, ((String)leftLines.get(leftIndex)).length() - 1, leftIndex, rightIndex, 0, rightIndex, ((String)rightLines.get(rightIndex)).length() - 1, rightIndex, match.value));
               }
            }
         }
      }

      return ranges;
   }
}
