package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting account found for a repository: the repository model and the remote as the account's provider sees it.
 */
public class ProviderResult implements GitLabAccess {
	@NotNull
	private final Model model;
	@NotNull
	private final RemoteDescriptor handle;

	public ProviderResult( @NotNull Model model, @NotNull RemoteDescriptor handle ) {
		this.model = model;
		this.handle = handle;
	}

	@NotNull
	@Override
	public RemoteDescriptor getHandle() {
		return handle;
	}
}
