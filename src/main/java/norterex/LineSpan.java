/*
 * Immutable value for a range of lines in a file at a named location, plus a cursor line within or
 * just after that range. toKey reduces it to the location and file.
 */
package norterex;

import java.util.Objects;

public final class LineSpan {
  final FilePath file;
  final ShaNamed location;
  final int startLine;
  final int endLine;
  private final int cursor;

  public LineSpan(FilePath file, ShaNamed location, int startLine, int endLine, int cursor) {
    // The cursor may lie from startLine up to endLine + 1. For example, start 10 and end 12 allow
    // cursor values 10 to 13.
    Checks.check(startLine <= cursor && cursor <= endLine + 1);

    this.file = file;
    this.location = location;
    this.startLine = startLine;
    this.endLine = endLine;
    this.cursor = cursor;
  }

  @Override
  public String toString() {
    return file + "@" + location + ":{" + startLine + "," + endLine + "," + cursor + "}";
  }

  @Override
  public boolean equals(Object other) {
    if (other != null && other.getClass() == this.getClass()) {
      LineSpan that = (LineSpan) other;
      // Objects.equals on the int fields boxes them but gives the same result as ==.
      return Objects.equals(this.file, that.file)
        && Objects.equals(this.location, that.location)
        && Objects.equals(this.startLine, that.startLine)
        && Objects.equals(this.endLine, that.endLine)
        && Objects.equals(this.cursor, that.cursor);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Combines every field with exclusive or.
    return this.file.hashCode()
      ^ this.location.hashCode()
      ^ this.startLine
      ^ this.endLine
      ^ this.cursor;
  }

  public FilePath getFile() {
    return this.file;
  }

  public int getStartLine() {
    return this.startLine;
  }

  public int getEndLine() {
    return this.endLine;
  }

  public int getCursor() {
    return this.cursor;
  }

  /**
   * The line numbers and cursor are left out, so spans in the same file and location share one
   * key.
   */
  public ObjectPath toKey() {
    return new ObjectPath(this.location, this.file);
  }
}
