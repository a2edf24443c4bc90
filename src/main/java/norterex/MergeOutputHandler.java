/*
 * Handles the output of a git command that can stop on merge conflicts. Standard-output lines
 * starting with "CONFLICT " set a flag that isConflicted reports. Error-stream lines go first to
 * the optional progress parser, and any line it recognises is treated as progress only. Other
 * lines are passed to the base handler: "fatal: " lines are reported and abort, "error: " lines
 * are reported, and the rest may be echoed. After the run, createException prefers a conflict
 * message once markConflict has been called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeOutputHandler extends LineHandler {

  private final ProgressParser progress;
  private final boolean echo;

  @Nullable
  private ProgressNode matched;
  private boolean hasConflict;
  private boolean conflictMarked;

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

    // A recognised progress line returns early, so it never reaches the error handling below.
    // matched is overwritten on every error line, and becomes null when a line is not progress.
    if (progress != null) {
      matched = progress.match(text);
      if (matched != null) return;
    }

    // isWarning returns false here, so no line is rewritten unless a subclass overrides it.
    if (!text.startsWith("warning: ") && isWarning(text)) {
      text = "warning: " + text;
    }

    super.onErrorLine(text);

    if (handlePrefixed(text, "fatal: ")) {
      abort();
      return;
    }
    if (handlePrefixed(text, "error: ")) return;

    // The prefix is stripped only for echoing; the base handler above has already seen the full
    // line.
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

  public final void finishProgress() {
    if (progress != null) {
      progress.finish();
    }
  }

  /** The command's failure is to be reported as the conflict it stopped with. */
  public final void markConflict() {
    conflictMarked = true;
  }

  @NotNull
  public GitCommandFailedException createException(@NotNull String command, int exitCode) {
    // The conflict wording is used only when getMessage() returns null; otherwise the exit code is
    // described.
    String message = conflictMarked && getMessage() == null ? "git " + command + " stopped because of conflicts." : describeExitCode(exitCode);
    return new GitCommandFailedException(message, "git " + command + " exited with code " + exitCode + ".");
  }

  protected boolean isWarning(String line) {
    return false;
  }

  /**
   * Passes the text after the prefix to fatal(). For example, "error: bad ref" reports "bad ref"
   * and returns true.
   */
  private boolean handlePrefixed(String line, String prefix) {
    if (!line.startsWith(prefix)) return false;

    fatal(line.substring(prefix.length()));
    return true;
  }
}
