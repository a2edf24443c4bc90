package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the review data of a repository, for a loaded commit graph or for a log state.
 */
public interface ProviderService {
	boolean processHandle(@NotNull OverlapInput request, boolean force);

	/**
	 * Like processHandle, but for one commit of a pooled repository.
	 */
	boolean processTarget(@NotNull CommitId commit, @NotNull PooledRepository context, boolean force, boolean doit) throws GitException;
}
