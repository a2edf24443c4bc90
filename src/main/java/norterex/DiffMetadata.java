/*
 * Holds three immutable flags read from a repository's configuration: case-insensitivity and two
 * LFS settings, each returned by its own getter.
 */
package norterex;

/**
 * The configuration of a repository found when it was opened.
 */
public final class DiffMetadata {
  private final boolean ignoreCase;
  private final boolean lfsEnabled;
  /**
   * Kept apart from lfsEnabled; nothing here ties the two together.
   */
  private final boolean evaluateLfsState;

  public DiffMetadata(boolean ignoreCase, boolean lfsEnabled, boolean evaluateLfsState) {
    this.ignoreCase = ignoreCase;
    this.lfsEnabled = lfsEnabled;
    this.evaluateLfsState = evaluateLfsState;
  }

  public boolean isIgnoreCase() {
    return ignoreCase;
  }

  public boolean isLfsEnabled() {
    return lfsEnabled;
  }

  public boolean isEvaluateLfsState() {
    return evaluateLfsState;
  }
}
