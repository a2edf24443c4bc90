/*
 * Command that removes a linked worktree. It applies only when there is an action context and the
 * model has a worktree whose directory differs from the model path. Performing it hands the
 * removal to WorktreeRemoveAction, whose callback schedules the removal through the repository
 * context's worktree manager.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathChangeOperation extends CommandBase {
	public PathChangeOperation(@NotNull ActionHost actionHost) {
		super(actionHost);
		if (actionHost == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
	}

	@Override
	protected boolean isApplicable(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext == null) {
			return false;
		} else {
			Model model = context.getModel();
			Worktree worktree = model.getWorktree();
			if (worktree == null) {
				return false;
			} else {
				Path path = model.getPath();
				// For example, a worktree directory of /a with model path /a is not applicable,
				// while /b with /a is. Path.equals compares the paths as given, without resolving
				// them.
				return !worktree.getDirectory().equals(path);
			}
		}
	}

	@Override
	protected void performAction(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext != null) {
			WorktreeManager worktreeManager = actionContext.getRepositoryContext().getWorktreeManager();
			Model model = context.getModel();
			// The callback receives (sourceDir, targetDir) and passes them to scheduleRemove as
			// target first, then source.
			WorktreeRemoveAction.performRemoval(model, actionContext.getDialogHost(), (sourceDir, targetDir) -> {
				WorktreeRemoveAction.scheduleRemove(model, targetDir, sourceDir, actionContext.getDialogHost(), worktreeManager);
			});
		}
	}
}
