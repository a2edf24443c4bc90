package norterex;

/**
 * Whether a file is locked with Git LFS.
 */
public enum LockState {
    none,
    locked
}
