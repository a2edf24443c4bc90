package norterex;

/**
 * Identifies a detail (a column or an extra cell) that a {@link DetailNode} may supply.
 */
public interface DetailKey {
}
