package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a log entry shows the changes of: the working tree, or a commit.
 */
public interface LogKind {
	LogKind WORKING_TREE = WorkingTree.INSTANCE;

	@NotNull
	static LogKind forCommit(@NotNull ObjectId commitId) {
		return new Commit(commitId);
	}

	enum WorkingTree implements LogKind {
		INSTANCE
	}

	record Commit(@NotNull ObjectId commitId) implements LogKind {
	}
}
