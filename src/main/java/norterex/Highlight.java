package norterex;

/**
 * A highlighted range of a side of a merge view.
 */
public interface Highlight {
}
