package norterex;

/**
 * Whether a directory of the working tree is known to its repository.
 */
public enum TrackedState {
    TRACKED, UNTRACKED
}
