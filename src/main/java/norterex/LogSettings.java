package norterex;

/**
 * The settings a log is loaded with.
 */
public interface LogSettings {
    /** The number of commits to load at first. */
    int getLimit();
}
