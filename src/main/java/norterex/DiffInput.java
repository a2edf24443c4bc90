package norterex;

import java.nio.charset.Charset;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two texts a diff compares, where they come from and whether they may be edited.
 */
public class DiffInput {
  @NotNull
  private final Object key;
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
  // when the texts were read, to tell a reread apart
  final long stamp;

  public DiffInput(@NotNull Object key, @NotNull SideText left, @NotNull SideText right, boolean leftEditable, boolean rightEditable,
                   @Nullable String reason, boolean hasLeftFeature, boolean hasRightFeature, long stamp) {
    this.key = key;
    this.left = left;
    this.right = right;
    this.leftCharset = left.charset;
    this.rightCharset = right.charset;
    this.leftEditable = leftEditable;
    this.rightEditable = rightEditable;
    this.reason = reason;
    this.hasLeftFeature = hasLeftFeature;
    this.hasRightFeature = hasRightFeature;
    this.stamp = stamp;
  }

  /** What the texts were read from, e.g. the pair of file references. */
  @NotNull
  public Object getKey() {
    return key;
  }

  @NotNull
  public String getIdentity() {
    return key.toString();
  }

  public boolean isSameSource(@NotNull DiffInput other) {
    return Objects.equals(key, other.key);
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
