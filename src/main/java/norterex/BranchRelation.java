package norterex;

/**
 * How the commit of one branch relates to that of another.
 */
public enum BranchRelation {
    equal, ahead, behind, diverged
}
