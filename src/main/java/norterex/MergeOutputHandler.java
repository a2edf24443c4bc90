package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeOutputHandler extends LineHandler {

  private final ProgressParser progress;
  private final boolean echo;

  @Nullable
  private ProgressNode matched;
  private boolean hasConflict;

  public MergeOutputHandler(@NotNull OutputMode mode, @Nullable ProgressParser progress) {
    this(mode, progress, false);
  }

  public MergeOutputHandler(@NotNull OutputMode mode, @Nullable ProgressParser progress, boolean echo) {
    super(mode);
    this.progress = progress;
    this.echo = echo;
  }

  @Override
  public void parseLine(@NotNull String line) {
    String text = line;
    if (text.startsWith("CONFLICT ")) {
      hasConflict = true;
    }
    super.parseLine(text);
  }

  @Override
  public void onErrorLine(@NotNull String line) {
    String text = line;

    if (progress != null) {
      matched = progress.match(text);
      if (matched != null) return;
    }

    if (!text.startsWith("warning: ") && isWarning(text)) {
      text = "warning: " + text;
    }

    super.onErrorLine(text);

    if (handlePrefixed(text, "fatal: ")) {
      abort();
      return;
    }
    if (handlePrefixed(text, "error: ")) return;

    if (text.startsWith("warning: ")) {
      text = text.substring("warning: ".length());
    }

    if (echo) {
      echoLine(text);
    }
  }

  @Nullable
  public final ProgressNode getMatched() {
    return matched;
  }

  public final boolean isConflicted() {
    return hasConflict;
  }

  protected boolean isWarning(String line) {
    return false;
  }

  private boolean handlePrefixed(String line, String prefix) {
    if (!line.startsWith(prefix)) return false;

    fatal(line.substring(prefix.length()));
    return true;
  }
}
