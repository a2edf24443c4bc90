package norterex;

/**
 * How a branch relates to another one: the same commit, only new commits on one side, or new commits on both.
 */
public enum TrackingRelation implements RefTarget {
  equal,
  ahead,
  behind,
  diverged
}
