/*
 * Builds on DiffInput for file diffs. It passes both tree sources on as the compared texts and
 * uses one flag per side both for editability and for the side feature. It derives the input's
 * stamp from the node's settings. Subclasses supply the two compared objects, the paths and the
 * node equality. The key built from the first and second objects is what isSameSource compares.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two sides of a file diff, with how each side is written back and its line-endings; subclasses tell what the
 * sides are and where they come from.
 */
public abstract class DiffNode extends DiffInput {
  final boolean leftFlag;
  final boolean rightFlag;
  @Nullable
  final String text;
  @Nullable
  final WriteOptions leftOptions;
  @Nullable
  final WriteOptions rightOptions;
  @Nullable
  final ProgressSink leftProgress;
  @Nullable
  final ProgressSink rightProgress;
  @NotNull
  final LineEnding leftStatus;
  @NotNull
  final LineEnding rightStatus;
  final boolean binary;

  protected DiffNode(@NotNull TreeSource left, @NotNull TreeSource right, boolean leftFlag, boolean rightFlag, @Nullable String text,
      @Nullable WriteOptions leftOptions, @Nullable WriteOptions rightOptions, @Nullable ProgressSink leftProgress,
      @Nullable ProgressSink rightProgress, @NotNull LineEnding leftStatus, @NotNull LineEnding rightStatus, boolean binary,
      @NotNull Charset leftCharset, @NotNull Charset rightCharset) {
    // Both TreeSource arguments must also be SideText instances, or the cast throws
    // ClassCastException. The text becomes DiffInput's reason. Both charsets are non-null here, so
    // DiffInput keeps them rather than falling back to the sides' own charsets. The stamp hashes
    // flags, text, line endings, binary and charsets, but not the sources, options or progress
    // sinks.
    super((SideText) left, (SideText) right, leftCharset, rightCharset, leftFlag, rightFlag, text, leftFlag, rightFlag,
        Objects.hash(leftFlag, rightFlag, text, leftStatus, rightStatus, binary, leftCharset, rightCharset));
    this.leftFlag = leftFlag;
    this.rightFlag = rightFlag;
    this.text = text;
    this.leftOptions = leftOptions;
    this.rightOptions = rightOptions;
    this.leftProgress = leftProgress;
    this.rightProgress = rightProgress;
    this.leftStatus = leftStatus;
    this.rightStatus = rightStatus;
    this.binary = binary;
  }

  @NotNull
  @Override
  public Object getKey() {
    // Arrays.asList gives a list whose equals compares element by element and in order. Two nodes
    // with equal first and second objects therefore count as the same source.
    return Arrays.asList(getFirst(), getSecond());
  }

  public abstract Object getFirst();

  protected abstract Object getSecond();

  @Nullable
  public abstract String getSourcePath();

  @Nullable
  public abstract String getTargetPath();

  @Nullable
  protected abstract String getAlternatePath();

  /** Whether the other node shows the same file. */
  public abstract boolean equalsNode(DiffNode other);
}
