package norterex;

/**
 * Where new ignore patterns are written: the repository's exclude file, the root .gitignore or the one of the parent
 * directory.
 */
public enum IgnoreLocation {
    excludesFile(true), rootDir(true), parentDir(false);

    /** Whether the patterns name files by their path from the repository root rather than from their directory. */
    public final boolean absolute;

    IgnoreLocation(boolean absolute) {
        this.absolute = absolute;
    }
}
