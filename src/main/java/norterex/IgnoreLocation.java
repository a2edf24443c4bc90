package norterex;

/**
 * Where new ignore patterns are written: the repository's exclude file, the root .gitignore or the one of the parent directory.
 */
public enum IgnoreLocation {
    excludesFile, rootDir, parentDir
}
