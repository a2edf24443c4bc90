package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a refresh of the log is to show afterwards: the commit to select, if any.
 */
public final class TaskData {
	@Nullable
	private final ObjectId commitToSelect;

	public TaskData (@Nullable ObjectId commitToSelect) {
		this.commitToSelect = commitToSelect;
	}

	@Nullable
	public ObjectId getCommitToSelect () {
		return commitToSelect;
	}
}
