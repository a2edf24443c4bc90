/*
 * Turns git progress lines into a position on a progress bar. Each step is worth 100 units, so the
 * total is steps × 100. match cleans the line and tries the steps in order, and the first step
 * whose prefix matches handles it. When a step's percentage rises, the bar advances by the
 * increase. The bar is never set below the completed steps' full value plus the current
 * percentage. finish fills the bar.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressParser {

  private static final Logger log = LoggerFactory.getLogger("git.parseProgress");

  private final Progress progressBar;
  private final ProgressMatcher[] steps;
  private int progressed;
  @Nullable
  private ProgressNode lastMatch;

  /**
   * Builds flat steps without children, starting with the required first prefix.
   */
  public ProgressParser(Progress progress, String first, String... others) {
    this(progress, (ProgressNode[]) Lists.concat(new List[]{
      Collections.singletonList(new ProgressNode(first)),
      Arrays.<String>stream(others).map(text -> new ProgressNode(text)).toList()
    }).toArray(i -> new ProgressNode[i]));
  }

  protected ProgressParser(Progress progressBar, ProgressNode[] nodes) {
    this.progressBar = progressBar;
    steps = new ProgressMatcher[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      steps[i] = new ProgressMatcher(nodes[i]);
    }
  }

  @Nullable
  public ProgressNode match(String line) {
    String text = line;
    if (text.startsWith("remote: ")) {
      text = text.substring("remote: ".length());
    }
    // strip the ANSI "erase to end of line" sequence
    if (text.endsWith("\u001b[K")) {
      text = text.substring(0, text.length() - "\u001b[K".length());
    }
    else if (text.startsWith("\u001b[K")) {
      text = text.substring("\u001b[K".length());
    }

    String trimmed = text.trim();
    // A blank line after a match keeps reporting the previous step.
    if (lastMatch != null && trimmed.isEmpty()) {
      return lastMatch;
    }

    // Holds the nodes of steps checked before the matching one that are already done, plus their
    // descendants. Only those steps contribute to minimum.
    Set completed = new HashSet<>();
    ProgressNode node = null;
    for (ProgressMatcher step : steps) {
      int before = step.getPercent();
      if (!step.matchLine(trimmed)) {
        if (step.isDone()) {
          collect(step.pattern, completed);
        }
        continue;
      }
      int after = step.getPercent();
      if (after > before) {
        if (ProgressRanges.enabled) {
          log.debug(before + " -> " + after + ": " + trimmed);
        }
        progressed += after - before;
        // Example: with 3 steps, one done step ahead and the current step at 40 while progressed
        // is 90, minimum is 140 and the bar is set to 140/300.
        int minimum = completed.size() * 100 + after;
        int max = Math.max(progressed, minimum);
        int total = steps.length * 100;
        progressBar.setProgress(Math.min(max, total), total);
      }
      // The bar text follows every matched line, even when the percentage did not rise.
      progressBar.setText(trimmed);
      node = step.pattern;
      break;
    }
    // lastMatch is reset to null when no step matched, which ends the blank-line carry-over.
    lastMatch = node;
    return node;
  }

  public void finish() {
    int total = steps.length * 100;
    progressBar.setProgress(total, total);
  }

  /**
   * add returning false stops revisiting a node, so shared or cyclic children are collected once.
   */
  private static void collect(@NotNull ProgressNode node, @NotNull Set set) {
    if (!set.add(node)) return;

    ProgressNode[] children = node.children;
    for (ProgressNode child : children) {
      collect(child, set);
    }
  }
}
