/*
 * An immutable Bitbucket Server site: the id, account value, base URL and enabled flag are fixed
 * at construction, and each getter returns its field unchanged.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A configured Bitbucket Server (Stash) site: the server's base URL and the account value.
 */
public final class BitbucketServerSite implements ProviderSite {
	@NotNull private final UUID id;
	@NotNull private final String value;
	@NotNull private final UrlScheme baseUrl;
	private final boolean enabled;

	public BitbucketServerSite(@NotNull UUID id, @NotNull String value, @NotNull UrlScheme baseUrl, boolean enabled) {
		this.id = id;
		this.value = value;
		this.baseUrl = baseUrl;
		this.enabled = enabled;
	}

	@NotNull
	public UrlScheme getBaseUrl() {
		return baseUrl;
	}

	@Override
	@NotNull
	public Object getTarget() {
		// The base URL doubles as the target, the same object that getBaseUrl returns.
		return baseUrl;
	}

	@Override
	@NotNull
	public UUID getId() {
		return id;
	}

	@Override
	@NotNull
	public String getName() {
		// Every instance reports the same fixed name, whatever its URL.
		return "Bitbucket Server";
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	@NotNull
	public String getValue() {
		return value;
	}
}
