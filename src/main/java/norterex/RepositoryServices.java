/*
 * Ties a repository reference to a model state created along with it, so every caller of
 * getModelState gets the same log and status models for that repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the application holds for one opened repository.
 */
public final class RepositoryServices {
	private final RepoRef repository;
	private final RepositoryModelState modelState = new RepositoryModelState ();

	public RepositoryServices (@NotNull RepoRef repository) {
		this.repository = repository;
	}

	@NotNull
	public RepoRef getRepository () {
		return repository;
	}

	@NotNull
	public RepositoryModelState getModelState () {
		return modelState;
	}
}
