package norterex;

/**
 * Where the graph draws the ref labels of a commit: above or below its row.
 */
public enum LabelPosition {
    above, below
}
