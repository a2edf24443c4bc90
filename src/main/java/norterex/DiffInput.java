package norterex;

import java.nio.charset.Charset;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two texts a diff compares, where they come from and whether they may be edited.
 */
public abstract class DiffInput {
  @NotNull
  final SideText left;
  @NotNull
  final SideText right;
  @Nullable
  final Charset leftCharset;
  @Nullable
  final Charset rightCharset;
  private final boolean leftEditable;
  private final boolean rightEditable;
  @Nullable
  private final String reason;
  final boolean hasLeftFeature;
  final boolean hasRightFeature;
  // tells apart two reads of equal texts that differ in how they are saved
  final long stamp;

  protected DiffInput(@NotNull SideText left, @NotNull SideText right, @Nullable Charset leftCharset, @Nullable Charset rightCharset,
                      boolean leftEditable, boolean rightEditable, @Nullable String reason, boolean hasLeftFeature, boolean hasRightFeature,
                      long stamp) {
    this.left = left;
    this.right = right;
    this.leftCharset = leftCharset != null ? leftCharset : left.charset;
    this.rightCharset = rightCharset != null ? rightCharset : right.charset;
    this.leftEditable = leftEditable;
    this.rightEditable = rightEditable;
    this.reason = reason;
    this.hasLeftFeature = hasLeftFeature;
    this.hasRightFeature = hasRightFeature;
    this.stamp = stamp;
  }

  /** What the texts were read from, e.g. the pair of file references. */
  @NotNull
  public abstract Object getKey();

  @NotNull
  public String getIdentity() {
    return getKey().toString();
  }

  public boolean isSameSource(@NotNull DiffInput other) {
    return Objects.equals(getKey(), other.getKey());
  }

  @NotNull
  public SideText getLeft() {
    return left;
  }

  @NotNull
  public SideText getRight() {
    return right;
  }

  public boolean isLeftEditable() {
    return leftEditable;
  }

  public boolean isRightEditable() {
    return rightEditable;
  }

  /** Why the texts may not be edited, null when nothing prevents it. */
  @Nullable
  public String getReason() {
    return reason;
  }

  @Override
  public String toString() {
    return getIdentity() + " [" + left + " | " + right + "]";
  }
}
