/*
 * Maps Git tree entry modes to entry kinds and back.
 */
package norterex;

public enum ObjectType {
    MISSING(0), TREE(0040000), REGULAR_FILE(0100644), EXECUTABLE_FILE(0100755), SYMLINK(0120000), GITLINK(0160000);

    private final int mode;

    ObjectType(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public static ObjectType fromMode(int mode) {
        // Only the file type bits (octal 0170000) pick the case. For regular files any execute bit
        // gives EXECUTABLE_FILE: 0100644 is regular and 0100700 executable. Unknown types give
        // MISSING.
        switch (mode & 0170000) {
            case 0040000: return TREE;
            case 0120000: return SYMLINK;
            case 0160000: return GITLINK;
            case 0100000: return (mode & 0111) != 0 ? EXECUTABLE_FILE : REGULAR_FILE;
            default: return MISSING;
        }
    }
}
