package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Path is a tree node relative to the containing top level node.
 * 
 * Entry is reported as single relative path from its dedicated root.
 */
class PathEntry
{
    /**
     * Relative elements.
     */
    final String[] path;
    
    /**
     * Objects loaded on demand.
     * Cell with NULL indicates tree element is missing (backing relative path
     * not found).
     */
    ObjectId[] nodes;
    
    /**
     * Types of the path elements.
     */
    ObjectType[] types;

    /**
     * Deletion flag.
     */
    Boolean removed;
    
    /**
     * Optional path in the parent node it annotates.
     */
    @Nullable
    PathEntry counterpart;

    /**
     * Optional rename info.
     */
    @Nullable
    RenameInfo renameInfo;

    /**
     * nodes and types stay null until a PathCursor allocates them with path.length cells; removed
     * stays null until it is computed.
     */
    public PathEntry(String[] path)
    {
        this.path = path;
    }
    
    @Override
    public String toString()
    {
        // For example, {"src", "a.c"} gives "src/a.c".
        return String.join("/", path);
    }
}
