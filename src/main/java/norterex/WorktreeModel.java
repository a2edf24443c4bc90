package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The worktrees of a repository, as far as the branch actions need them.
 */
final class WorktreeModel {
	@Nullable
	private final Worktree worktree;

	WorktreeModel(@Nullable Worktree worktree) {
		this.worktree = worktree;
	}

	/** The branches checked out in the worktrees. */
	@NotNull
	Set getAttached() {
		return worktree != null ? worktree.getAll() : Set.of();
	}
}
