package norterex;

/**
 * Whether a file is locked with Git LFS: none for a file that Git LFS does not store.
 */
public enum LockState {
    none,
    unlocked,
    locked
}
