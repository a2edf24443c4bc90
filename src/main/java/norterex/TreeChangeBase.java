package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A path that differs between two trees, with the blob it has on the side that has it.
 */
abstract class TreeChangeBase {
	final String path;
	@Nullable
	final ObjectId entryId;
	@Nullable
	final DiffType changeType;

	protected TreeChangeBase(String path, @Nullable ObjectId entryId, @Nullable DiffType changeType) {
		this.path = path;
		this.entryId = entryId;
		this.changeType = changeType;
	}
}
