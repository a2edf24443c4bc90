package norterex;

/**
 * How a log shows the commits of subtrees.
 */
public interface SubtreeSettings {
}
