package norterex;

/**
 * How a file in the working tree differs from the index.
 */
public enum WorkingTreeState {
  MODIFIED, REMOVED, MISSING, UNTRACKED
}
