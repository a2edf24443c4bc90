package norterex;

/**
 * Whether selecting replaces the current selection or keeps it.
 */
public enum SelectionMode {
    SET, PRESERVE
}
