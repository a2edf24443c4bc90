/*
 * Immutable value object holding a context width, a minimum size and an annotations flag, which
 * LineChangeMask.create reads when compacting a diff. The constructor is private, so DEFAULT (3,
 * 3, false) is the only instance this class builds. equals, hashCode and toString all cover the
 * three fields.
 */
package norterex;

public class CompactSettings {
  public static final CompactSettings DEFAULT = new CompactSettings(3, 3, false);
  private final int compactContext;
  private final int compactMinSize;
  private final boolean compactAnnotations;

  private CompactSettings(int compactContext, int compactMinSize, boolean compactAnnotations) {
    this.compactContext = compactContext;
    this.compactMinSize = compactMinSize;
    this.compactAnnotations = compactAnnotations;
  }

  @Override
  public int hashCode() {
    // For DEFAULT this gives 31 * (31 * 3 + 3) + 0 = 2976.
    return 31 * (31 * this.compactContext + this.compactMinSize) + (this.compactAnnotations ? 1 : 0);
  }

  @Override
  public boolean equals(Object obj) {
    // Requires the exact class, so an instance of a subclass never equals a CompactSettings.
    if (obj != null && obj.getClass() == CompactSettings.class) {
      CompactSettings o = (CompactSettings)obj;
      return this.compactContext == o.compactContext && this.compactMinSize == o.compactMinSize && this.compactAnnotations == o.compactAnnotations;
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "compactContext=" + this.compactContext + ";compactMinSize=" + this.compactMinSize + ";compactAnnotations=" + this.compactAnnotations;
  }

  public int getCompactContext() {
    return this.compactContext;
  }

  public int getCompactMinSize() {
    return this.compactMinSize;
  }

  public boolean isCompactAnnotations() {
    return this.compactAnnotations;
  }
}
