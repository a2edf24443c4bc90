/*
 * Describes the Bitbucket cloud site: the base URL is fixed to https bitbucket.org whatever the
 * arguments, and the API location is that URL with an api path. The caller supplies only an
 * optional name and the scheme kept as credentials.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketSite {

	@NotNull
	public static BitbucketSite create(@Nullable final String name,
												@NotNull final UrlScheme pathToLocalNorterexRepository)
	{
		return new BitbucketSite(name,pathToLocalNorterexRepository);
	}

	@NotNull
	public static BitbucketSite of(@Nullable final String name, @NotNull final UrlScheme scheme) {
		// Same as create; both go through the private constructor.
		return create(name, scheme);
	}

	@NotNull
	private final Location baseUrl;
	@Nullable
	private final String   name;
	@NotNull
	private final UrlScheme credentials;

	private BitbucketSite(@Nullable final String name, @NotNull final UrlScheme credentials) {
		this.baseUrl=Location.parse("https"+"://"+"bitbucket.org");
		this.name=name;
		this.credentials=credentials;
	}

	@NotNull
	public Location getBaseUrl() {
		return baseUrl;
	}

	@NotNull
	public Location getApiUrl() {
		return Location.withPath(baseUrl,ContextRef.parse("api"));
	}

	@Nullable
	public String getName() {
		return name;
	}

	@NotNull
	public UrlScheme getCredentials() {
		return credentials;
	}

}
