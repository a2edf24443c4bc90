package norterex;

/**
 * The refresh options of a window, which its refreshes pass on to the repositories they read.
 */
public interface CloneCache extends RefreshProvider {
}
