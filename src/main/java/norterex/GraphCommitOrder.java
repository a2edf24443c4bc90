package norterex;

import java.util.Comparator;

/**
 * The order of commits of a graph that do not depend on each other: the one to show first compares lower.
 */
public interface GraphCommitOrder extends Comparator<Object> {
}
