/*
 * Holds one tree-walk entry: the base class keeps path, change kind and an ID, and this class adds
 * raw path bytes, a status, two optional tree IDs and three modes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WalkEntry extends TreeChangeBase {

	@Nullable
	final ObjectId sourceTree;
	final byte[] rawPath;
	final ChangeType statusType;
	@Nullable
	final ObjectId targetTree;
	final ObjectType parentRawMode;
	final ObjectType rawMode;
	final ObjectType resultRawMode;

	protected WalkEntry(String path, @Nullable ObjectId entryId, @Nullable DiffType changeType, byte[] rawPath, ChangeType statusType, @Nullable ObjectId leftTree, @NotNull ObjectType parentRawMode, @NotNull ObjectType rawMode, ObjectType resultRawMode, @Nullable ObjectId leftTargetId) {
		// The base receives leftTargetId, while entryId becomes sourceTree and leftTree becomes
		// targetTree, so argument order matters.
		super(path, leftTargetId, changeType);
		this.sourceTree = entryId;
		this.rawPath = rawPath;
		this.statusType = statusType;
		this.targetTree = leftTree;
		this.parentRawMode = parentRawMode;
		this.rawMode = rawMode;
		this.resultRawMode = resultRawMode;
	}
}
