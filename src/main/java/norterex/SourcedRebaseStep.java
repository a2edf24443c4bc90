/*
 * An undo step for a ref update that also remembers the branch the commit came from, which
 * getCommitSource returns.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SourcedRebaseStep extends RefUpdateUndoable {
	@NotNull
	private final Branch commitSource;

	public SourcedRebaseStep(@NotNull ObjectId commitId, @NotNull Branch commitSource, @NotNull UndoContext undoContext) {
		super(commitId, undoContext);

		this.commitSource = commitSource;
	}

	@NotNull
	public Branch getCommitSource() {
		return commitSource;
	}
}
