package norterex;

/**
 * How a branch stands to one of the branches it tracks, as kept for its badge.
 */
public interface RefTarget {
}
