/*
 * Outcome of compareRefs: the first id is the same as, ahead of, behind, or diverged from the
 * second.
 */
package norterex;

public enum Relation {
    equal,
    ahead,
    behind,
    diverged
}
