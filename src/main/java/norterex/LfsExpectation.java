package norterex;

/**
 * What Git LFS expects of a file: stored as an LFS object (and lockable), or an LFS object
 * that is missing (a plain file) or not expanded (only its pointer is in the working tree).
 */
public enum LfsExpectation {
    handled,
    lockable,
    expected,
    unexpanded
}
