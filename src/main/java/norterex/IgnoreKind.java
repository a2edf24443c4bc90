package norterex;

/**
 * Kinds of working tree entries that a status refresh leaves out.
 */
public enum IgnoreKind {
  /** Files that are neither tracked nor present, e.g. deleted untracked files still reported by the file monitor. */
  untrackedMissing
}
