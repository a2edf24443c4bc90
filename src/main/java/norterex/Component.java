package norterex;

/**
 * A part of a view that other parts can look up.
 */
public interface Component {
}
