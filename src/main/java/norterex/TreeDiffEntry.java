package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Information about the tuple (path,tree(left),tree(right)) that describes the change.
 */
public final class TreeDiffEntry {

	/**
	 * The path in question
	 */
	private final ContextRef path;

	/**
	 * Left (old) tree, if any
	 */
	@Nullable
	private final ObjectId sourceTree;
	/**
	 * Right (new) tree, if any
	 */
	@Nullable
	private final ObjectId targetTree;
	/**
	 * Left blob ID of the tree (before the change), if any
	 */
	@Nullable
	private final ObjectId sourceEntry;
	/**
	 * Right blob ID of the tree (after the change), if any
	 */
	@Nullable
	private final ObjectId targetEntry;
	private final PathState fileMode;

	/**
	 * The kind of change detected
	 */
	@NotNull
	private final ChangeType changeType;
	/**
	 * Details of a detected renaming relationship, if any
	 */
	@Nullable
	private final RenameInfo renameInfo;

	/**
	 * The arguments run source tree, source entry, target tree, target entry, which is not the
	 * field order; swapped IDs still compile.
	 */
	public TreeDiffEntry(@Nullable ObjectId sourceTree, @Nullable ObjectId sourceEntry, @Nullable ObjectId targetTree, @Nullable ObjectId targetEntry, @NotNull ContextRef path, PathState fileMode, @NotNull ChangeType changeType, @Nullable RenameInfo renameInfo) {
		// An entry ID needs its tree ID: a blob can be named only for a side whose tree is given.
		Assertions.assertTrue(sourceTree != null || sourceEntry == null);
		Assertions.assertTrue(targetTree != null || targetEntry == null);
		this.sourceTree = sourceTree;
		this.sourceEntry = sourceEntry;
		this.targetTree = targetTree;
		this.targetEntry = targetEntry;
		this.path = path;
		this.fileMode = fileMode;
		this.changeType = changeType;
		this.renameInfo = renameInfo;
	}

	@Override
	public String toString() {
		// Format: path 'type 'sourceTree 'targetTree; entry IDs and rename details are left out.
		StringBuilder message = new StringBuilder();
		message.append(this.path)
				.append(" '")
				.append(this.changeType)
				.append(" '")
				.append(this.sourceTree)
				.append(" '")
				.append(this.targetTree);
		return message.toString();
	}

	public @NotNull ChangeType getChangeType() {
		return this.changeType;
	}

	public @NotNull ContextRef getPath() {
		return this.path;
	}

	public @NotNull PathState getFileMode() {
		return this.fileMode;
	}

	public @Nullable ObjectId getSourceEntry() {
		return this.sourceEntry;
	}

	public @Nullable ObjectId getTargetTree() {
		return this.targetTree;
	}

	public @Nullable ObjectId getTargetEntry() {
		return this.targetEntry;
	}

	public @Nullable RenameInfo getRenameInfo() {
		return this.renameInfo;
	}
}
