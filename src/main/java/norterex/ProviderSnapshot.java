package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a hosting provider last reported for a repository: its pull requests, the repository and the account that asked.
 */
public final class ProviderSnapshot {
	@NotNull
	private final List<?> pullRequests;
	@NotNull
	private final RepositoryInfo repository;
	@NotNull
	private final AuthorIdentity author;

	public ProviderSnapshot( @NotNull List<?> pullRequests, @NotNull RepositoryInfo repository, @NotNull AuthorIdentity author ) {
		this.pullRequests = List.copyOf( pullRequests );
		this.repository = repository;
		this.author = author;
	}

	@NotNull
	public RepositoryInfo getRepoRef() {
		return repository;
	}

	@NotNull
	public List<?> getLabels() {
		return pullRequests;
	}

	@NotNull
	public AuthorIdentity getAuthor() {
		return author;
	}
}
