/*
 * Read-only wrapper for one commit in the ref tree: five display flags fixed at construction, with
 * id, subject as display name and parents read from the wrapped commit info on every call.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RefTreeNode {
	private final CommitInfo4 node;

	private final boolean expanded;
	private final boolean selected;
	private final boolean inSet;
	private final boolean current;
	private final boolean pushable;

	/**
	 * RefTreeView.buildTree fills expanded from pushable membership, and the others from pinned
	 * selection, registered-set membership, whether it is the starting commit, and push status.
	 */
	public RefTreeNode(CommitInfo4 node, boolean expanded, boolean selected, boolean inSet, boolean current, boolean pushable) {
		super();
		this.node = node;
		this.expanded = expanded;
		this.selected = selected;
		this.inSet = inSet;
		this.current = current;
		this.pushable = pushable;
	}

	@NotNull
	public ObjectId getRefId() {
		ObjectId id = node.getId();
		return id;
	}

	public String getDisplayName() {
		return node.getSubject();
	}

	public List getParents() {
		return node.getParents();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isInSet() {
		return inSet;
	}

	public boolean isCurrent() {
		return current;
	}

	public boolean isPushable() {
		return pushable;
	}
}
