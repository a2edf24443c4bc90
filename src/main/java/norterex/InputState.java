package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the input of the log window points at: the repository and the view of it.
 */
public final class InputState {
	@Nullable
	private final RepoRef repositoryKey;
	@Nullable
	private final String viewKey;

	public InputState (@Nullable RepoRef repositoryKey, @Nullable String viewKey) {
		this.repositoryKey = repositoryKey;
		this.viewKey = viewKey;
	}

	@Nullable
	public RepoRef getRepositoryKey () {
		return repositoryKey;
	}

	@Nullable
	public String getViewKey () {
		return viewKey;
	}
}
