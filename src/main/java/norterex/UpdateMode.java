package norterex;

/**
 * Whether a command updates its enabled state from its context ({@link #auto}) or keeps the one it was given.
 */
public enum UpdateMode {
    auto, off
}
