/*
 * Holds why a file was skipped: a reason, a message and the file concerned. ChangeTarget carries
 * one instead of a match.
 */
package norterex;

public class SkipDetail {
  private final SkipReason reason;
  private final String message;
  private final FilePath file;

  public SkipDetail(SkipReason reason, String message, FilePath file) {
    this.reason = reason;
    this.message = message;
    this.file = file;
  }

  public SkipReason getReason() {
    return this.reason;
  }

  public String getMessage() {
    return this.message;
  }

  public FilePath getFile() {
    return this.file;
  }
}
