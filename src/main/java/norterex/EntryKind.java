package norterex;

/**
 * The kind of an entry of the index or of a tree.
 */
public enum EntryKind {
    file, symlink, submodule, directory;

    public static final EntryKind FILE = file;
}
