package norterex;

/**
 * Whether a walk over selected entries visits only them or also the entries below selected directories.
 */
public enum TraversalMode {
  DIRECT, RECURSIVE
}
