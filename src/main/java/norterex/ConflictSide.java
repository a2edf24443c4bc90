/*
 * Side of a conflicted file that checkoutConflicts restores; conflict re-creates the markers.
 */
package norterex;

public enum ConflictSide {
    ours, theirs, conflict;

}
