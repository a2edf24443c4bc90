package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository on a Bitbucket server: its key, name, clone URL and, for a fork, the repository it was forked from.
 */
public final class BitbucketRepositoryInfo {
	@NotNull
	private final BitbucketServerRepoId repositoryId;
	@NotNull
	private final String name;
	@NotNull
	private final Location cloneUrl;
	@Nullable
	private final BitbucketServerRepoId origin;

	/**
	 * origin is null for a repository that is no fork.
	 */
	public BitbucketRepositoryInfo(@NotNull BitbucketServerRepoId repositoryId, @NotNull String name, @NotNull Location cloneUrl, @Nullable BitbucketServerRepoId origin) {
		this.repositoryId = repositoryId;
		this.name = name;
		this.cloneUrl = cloneUrl;
		this.origin = origin;
	}

	@NotNull
	public BitbucketServerRepoId getRepositoryId() {
		return repositoryId;
	}

	/** The repository this one was forked from, to which its pull requests go; {@code null} when it is no fork. */
	@Nullable
	public BitbucketServerRepoId getRepository() {
		return origin;
	}

	/** The repository pull requests go to by default: the one this was forked from, if any. */
	@Nullable
	public BitbucketServerRepoId getDefaultRef() {
		// Same value as getRepository: a fork gives its origin, a non-fork gives null.
		return origin;
	}

	/** The repository as the clone URL an upstream remote is created for. */
	@NotNull
	public Location getRepo() {
		// Same URL as getCloneUrl.
		return cloneUrl;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public Location getCloneUrl() {
		return cloneUrl;
	}
}
