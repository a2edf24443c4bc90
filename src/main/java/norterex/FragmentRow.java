package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A word, a run of whitespace or a single other character of a line; the changes inside a line are found between these.
 */
final class FragmentRow {
  final int start;
  final int end;
  @NotNull
  final String text;
  // the text the fragment is compared by, after the whitespace mode was applied
  @NotNull
  final String key;

  FragmentRow(int start, int end, @NotNull String text, @NotNull String key) {
    this.start = start;
    this.end = end;
    this.text = text;
    this.key = key;
  }

  boolean isWhitespace() {
    return text.isBlank();
  }

  @Override
  public String toString() {
    return start + "-" + end + ":" + text;
  }
}
