package norterex;

/**
 * Decides which of the selected entries an operation works on.
 */
public interface SelectionFilter {
}
