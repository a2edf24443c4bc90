package norterex;

/**
 * Where dragged items go relative to the row they are dropped on.
 */
public enum DropPosition {
    before, at, after
}
