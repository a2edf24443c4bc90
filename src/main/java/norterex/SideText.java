/*
 * Holds the text of one side of a diff together with its charset, line ending, read-only flag and
 * the kind of content found. The text is split into lines only on the first request, and that
 * result is kept.
 */
package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The loaded text of one side of a diff.
 */
public final class SideText implements TreeSource, OutputTarget {
  /** What was found when the side was loaded. */
  public enum Kind {
    MISSING, TEXT, BINARY, LARGE, CORRUPT
  }

  @NotNull
  final String data;
  @Nullable
  final Charset charset;
  @NotNull
  final Kind kind;
  final boolean readOnly;
  @NotNull
  final LineEnding lineEnding;
  /**
   * Stays null until getLines() first splits the data, then caches the result.
   */
  @Nullable
  private LineList lines;

  public SideText(@NotNull String data, @Nullable Charset charset, @NotNull Kind kind, boolean readOnly, @NotNull LineEnding lineEnding) {
    this.data = data;
    this.charset = charset;
    this.kind = kind;
    this.readOnly = readOnly;
    this.lineEnding = lineEnding;
  }

  /**
   * Synchronized so that concurrent first calls split the text once and all get the same list.
   */
  @NotNull
  public synchronized LineList getLines() {
    if (lines == null) {
      lines = LineList.split(data);
    }
    return lines;
  }

  @NotNull
  @Override
  public String getText() {
    return data;
  }

  @Nullable
  @Override
  public Charset getCharset() {
    return charset;
  }

  /**
   * Any kind other than MISSING counts as present, including BINARY, LARGE and CORRUPT.
   */
  public boolean isPresent() {
    return kind != Kind.MISSING;
  }

  @Override
  public boolean isMissing() {
    return kind == Kind.MISSING;
  }

  public boolean isBinary() {
    return kind == Kind.BINARY;
  }

  public boolean isLarge() {
    return kind == Kind.LARGE;
  }

  public boolean isCorrupt() {
    return kind == Kind.CORRUPT;
  }

  @Override
  public String toString() {
    return kind + " " + data.length() + " chars, " + charset + ", " + lineEnding;
  }
}
