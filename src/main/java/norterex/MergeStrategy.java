package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides how a git-flow operation goes on when a local branch and its remote branch differ.
 */
public interface MergeStrategy
{
	/** Whether the local branch, which is behind the remote one, may be fast-forwarded to it. */
	boolean confirmFastForward(@NotNull Branch branch, @NotNull Branch remote);

	/** Whether the remote branch may be overwritten with the rewritten local branch. */
	boolean confirmOverwriteRemote(@NotNull Branch branch, @NotNull Branch remote);

	/** Whether the local branch may be reset to the rewritten remote branch. */
	boolean confirmReset(@NotNull Branch branch, @NotNull Branch remote);
}
