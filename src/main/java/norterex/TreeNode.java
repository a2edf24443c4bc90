package norterex;

/**
 * Single node defined by a commit.
 */
public class TreeNode
{
    /**
     * Node key: Commit id.
     */
    final ObjectId key;
    
    /**
     * Collection of paths backed by this node. All paths are eventually
     * augmented with reference to their counterparts found in wider context.
     */
    PathEntry[] entries = new PathEntry[0];
    
    /**
     * Commit backing this node.
     * 
     * Note: This field is lazy loaded when the log walker needs to traverse
     *       node content (tree).
     */
    CommitStructure tree;
    
    /**
     * @param k Node key.
     */
    public TreeNode(ObjectId k)
    {
        // entries start empty and are only grown by SubtreeHistory.addEntry; tree stays null until
        // SubtreeHistory.loadTree sets it.
        key = k;
    }

    @Override
    public String toString()
    {
        return key.toString();
    }
    
    public ObjectId getKey()
    {
        return key;
    }
    
    public @org.jetbrains.annotations.NotNull CommitStructure getTree()
    {
        // Returns null while the commit has not been loaded.
        return tree;
    }
}
