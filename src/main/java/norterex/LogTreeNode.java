package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the log window's tree of repositories: a tree of a top-level repository and its submodules, or one
 * repository below it.
 */
public final class LogTreeNode {
	@Nullable
	private final LogTreeNode parent;
	@Nullable
	private final LogSource treeModel;
	@Nullable
	private final FileStatus entry;
	@Nullable
	private LogViewStatus status;

	public LogTreeNode (@Nullable LogTreeNode parent, @Nullable LogSource treeModel, @Nullable FileStatus entry) {
		this.parent = parent;
		this.treeModel = treeModel;
		this.entry = entry;
	}

	/** The node of the tree this node belongs to, null for a top-level node. */
	@Nullable
	public LogTreeNode getParent () {
		return parent;
	}

	@Nullable
	public LogSource getTreeModel () {
		return treeModel != null || parent == null ? treeModel : parent.getTreeModel ();
	}

	/** The entry of the repository list the node stands for, null while it is not known. */
	@Nullable
	public FileStatus getEntry () {
		return entry;
	}

	@Nullable
	public LogViewStatus getStatus () {
		return status;
	}

	public void setStatus (@Nullable LogViewStatus status) {
		this.status = status;
	}
}
