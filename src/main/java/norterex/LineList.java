/*
 * Holds a text's lines as an unmodifiable list, built either from given lines or by splitting a
 * text so that each line keeps its own break; equality and hash code follow the lines alone.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of a text, each with its line break (the last one may have none).
 */
public final class LineList {
  @NotNull
  private final List<String> lines;

  private LineList(@NotNull List<String> lines) {
    this.lines = lines;
  }

  @NotNull
  public static LineList of(@NotNull List<String> lines) {
    return new LineList(List.copyOf(lines));
  }

  /** Splits the text after each "\n", "\r\n" or lone "\r". */
  @NotNull
  public static LineList split(@NotNull String text) {
    final List<String> lines = new ArrayList<>();
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      final char ch = text.charAt(i);
      // A '\r' ends a line only when no '\n' follows it, so "a\r\nb" splits into "a\r\n" and "b"
      // rather than three pieces; for a CRLF pair, the '\n' ends the line.
      if (ch == '\n' || ch == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n')) {
        lines.add(text.substring(start, i + 1));
        start = i + 1;
      }
    }
    // Text after the last break becomes a final line without a break; an empty text gives no
    // lines.
    if (start < text.length()) {
      lines.add(text.substring(start));
    }
    return new LineList(List.copyOf(lines));
  }

  public int size() {
    return lines.size();
  }

  public boolean isEmpty() {
    return lines.isEmpty();
  }

  @NotNull
  public String get(int index) {
    return lines.get(index);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LineList other && lines.equals(other.lines);
  }

  @Override
  public int hashCode() {
    return lines.hashCode();
  }

  @Override
  public String toString() {
    return lines.size() + " lines";
  }
}
