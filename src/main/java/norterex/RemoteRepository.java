/*
 * Wraps a Bitbucket repository with the location it was reached at, the repository it forks from
 * (null when none) and its clone URL kind, exposing them through the HostedRepository view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteRepository implements HostedRepository {

	private final BitbucketRepository repository;
	private final Location url;
	private final BitbucketRepository upstream;

	@NotNull
	private final CloneUrls kind;

	public RemoteRepository(@NotNull final BitbucketRepository repository, @NotNull final Location url, @Nullable final BitbucketRepository upstream,@NotNull final CloneUrls kind) {
		this.repository=repository;
		this.url=url;
		this.upstream=upstream;
		this.kind=kind;
	}

	@Override
    public String toString() {
		return repository.toString();
	}

	/** The repository this one is a fork of, null if it is none. */
	@Nullable
	public BitbucketRepository resolve() {
		return upstream;
	}

	/**
	 * Returns the same location as getUrl; likewise resolve and getUpstream return the same
	 * upstream.
	 */
	@NotNull
	public Location getAccess() {
		return url;
	}

	@Override
	@NotNull
	public Location getUrl() {
		return url;
	}

	@Override
	@NotNull
	public String getOwner() {
		final String result=repository.getOwner();
		return result;
	}

	@Override
	@NotNull
	public String getName() {
		// The name comes from getHost, which is the lowercased slug, not the owner/slug pair.
		return repository.getHost();
	}

	@NotNull
	public BitbucketRepository getRepository() {
		return repository;
	}

	@Nullable
	public BitbucketRepository getUpstream() {
		return upstream;
	}

	@NotNull
	public CloneUrls getKind() {
		return kind;
	}

}
