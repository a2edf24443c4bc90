package norterex;

/**
 * How a file in the index differs from HEAD.
 */
public enum IndexState {
  ADDED, MODIFIED, unchanged
}
