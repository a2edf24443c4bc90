package norterex;

/**
 * A line that is added to a merge view.
 */
public interface LineEntry {
}
