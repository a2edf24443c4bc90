/*
 * Value object for the resolved text, filter, ident and working-tree-encoding settings of a file.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class EffectiveAttributes {
  public @Nullable TextMode text;
  public @Nullable String filter;
  public boolean ident;
  /**
   * Unlike the other three fields, this one is final and cannot be changed after construction.
   */
  public final @Nullable String workingTreeEncoding;

  public EffectiveAttributes(@Nullable TextMode text, @Nullable String filter, boolean ident, @Nullable String workingTreeEncoding) {
    this.text = text;
    this.filter = filter;
    this.ident = ident;
    this.workingTreeEncoding = workingTreeEncoding;
  }

  /**
   * Compares all four fields, using null-tolerant equality, and only against another
   * EffectiveAttributes.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof EffectiveAttributes) {
      EffectiveAttributes e = (EffectiveAttributes)o;
      return Objects.equals(text, e.text) &&
             Objects.equals(filter, e.filter) &&
             ident == e.ident &&
             Objects.equals(workingTreeEncoding, e.workingTreeEncoding);
    }
    return false;
  }

  /**
   * Hashes the same four fields that equals compares, so equal instances give equal hashes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(text, filter, ident, workingTreeEncoding);
  }

  @Override
  public String toString() {
    return "(text=" + text + ";filter=" + filter + ";ident=" + ident + ";workingTreeEncoding=" + workingTreeEncoding + ")";
  }
}
