package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * This object keeps tree references at the PathEntry, lazy loads the nodes
 * trees information while the object walks the nodes.
 * 
 * <p>Path index is mostly loaded sequentially, but children may be missing
 * because the cursor will still attempt to go further in some subtree where
 * no subnode matches the further path.
 */
class PathCursor
{
    /**
     * Objects describing path inside top-level and resolution info.
     */
    private final PathEntry entry;

    /**
     * Root tree id; element 0 of the path is looked up in this tree.
     */
    private final ObjectId node;

    /**
     * Optimization to access path elements directly.
     */
    final String[] path;

    /**
     * Source tree backing the nodes.
     */
    private final @org.jetbrains.annotations.NotNull TreeEntryReader source;
    
    /**
     * Create starting path instance (all unresolved).
     * <p>Nodes and types array is retrieved from the entry and will be stored
     * into it.
     */
    public PathCursor(@org.jetbrains.annotations.NotNull PathEntry entry, @org.jetbrains.annotations.NotNull ObjectId node,
                      @org.jetbrains.annotations.NotNull TreeEntryReader source)
    {
        this.entry = entry;
        this.node = node;
        path = entry.path;
        this.source = source;
        // The arrays are allocated once per entry and shared by every cursor built on it, so cells
        // loaded by one cursor are reused by the next.
        if (entry.nodes == null)
        {
            entry.nodes = new ObjectId[path.length];
        }
        if (entry.types == null)
        {
            entry.types = new ObjectType[path.length];
        }
    }

    @Nullable
    public ObjectId getNode(int index) throws GitException
    {
        // A null cell means either not loaded yet or missing, so a missing element is looked up
        // again unless its parent is known to be missing.
        ObjectId result = entry.nodes[index];
        if (result != null)
        {
            return result;
        }
        // A missing parent element means this element is missing as well.
        if (index > 1 && entry.nodes[index - 1] == null)
        {
            entry.nodes[index] = null;
            return null;
        }
        // Index 1 is not short-cut above; loadAt stores null for it when element 0 is missing.
        loadAt(index);
        return entry.nodes[index];
    }
    
    /**
     * @return null if element doesn't exist or the element type.
     */
    @Nullable
    public ObjectType getType(int index) throws GitException
    {
        // As with nodes, a null type is ambiguous and triggers a reload.
        ObjectType result = entry.types[index];
        if (result != null)
        {
            return result;
        }
        loadAt(index);
        return entry.types[index];
    }

    /**
     * Copies cells above ceiling from another cursor; both must hold the same node at ceiling and
     * have paths of equal length, so everything below that node is identical.
     */
    public void copyFrom(PathCursor cursor, int ceiling)
    {
        PathEntry other = cursor.entry;
        // Note: Modes are not important, only nodes!
        Assertions.check(Objects.equals(this.entry.nodes[ceiling], other.nodes[ceiling]));
        Assertions.check(this.entry.nodes.length == other.nodes.length);
        for (int i = ceiling + 1, max = this.entry.nodes.length;
            i < max; i++)
        {
            this.entry.nodes[i] = other.nodes[i];
            this.entry.types[i] = other.types[i];
        }
    }
    
    /**
     * Load information of the element at the specified level.
     * <p>For index 0 the root tree is searched, otherwise the tree of the
     * previous element. If the previous element is missing or is not a tree,
     * or the name is not found, the node and type are stored as NULL.
     */
    private void loadAt(int index) throws GitException
    {
        if (index >= 1)
        {
            ObjectId parent = entry.nodes[index - 1];
            ObjectType parentType = entry.types[index - 1];
            // If the parent is missing or not a tree, this element is
            // missing as well.
            if (parent == null || parentType != ObjectType.TREE)
            {
                entry.nodes[index] = null;
                entry.types[index] = null;
                return;
            }
            // The reader is shared, so loading an element moves its position; no caller may rely
            // on where it was left.
            source.reset(parent);
        }
        else
        {
            source.reset(node);
        }
        
        // Cells are cleared before the scan so that a name not found in the tree leaves them null.
        entry.nodes[index] = null;
        entry.types[index] = null;
        while (!source.eof())
        {
            // Linear scan by exact name; the first match wins.
            if (source.getName().equals(path[index]))
            {
                entry.nodes[index] = source.getObjectId();
                entry.types[index] = source.getType();
                break;
            }
            source.next();
        }
    }
}
