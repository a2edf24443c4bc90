package norterex;

/**
 * The side of a diff an action works on, or for a notice action that it changes something.
 */
public enum ActionKind {
    left,
    right,
    unified,
    changing
}
