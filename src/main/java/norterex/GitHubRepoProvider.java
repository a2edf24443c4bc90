/*
 * A repository provider for either github.com or GitHub Enterprise, fixed by the flag passed to
 * create. The flag picks the type name, the label, whether locations are claimed and which
 * settings panel createSource returns.
 */
package norterex;

import java.util.Collection;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The accounts of github.com, or of GitHub Enterprise servers.
 */
public final class GitHubRepoProvider extends AbstractRepoProvider {
	private final boolean enterprise;

	public static GitHubRepoProvider create(@NotNull ProxySettings settings, @NotNull Node node, @NotNull HttpClient client, @NotNull UsageStats usageStats, boolean enterprise) {
		return new GitHubRepoProvider(settings, node, client, usageStats, enterprise);
	}

	private GitHubRepoProvider(@NotNull ProxySettings settings, @NotNull Node node, @NotNull HttpClient client, @NotNull UsageStats usageStats, boolean enterprise) {
		super(settings, node, client, usageStats);
		this.enterprise = enterprise;
	}

	@NotNull
	@Override
	public String getTypeName() {
		// GitHubSiteEntry.update compares its provider id with "github.enterprise" to decide
		// whether to store the server URL.
		return enterprise ? "github.enterprise" : "github.com";
	}

	@NotNull
	@Override
	public String getLabel(boolean forAddMenu) {
		return enterprise ? "GitHub Enterprise" : "GitHub";
	}

	@Override
	public boolean supports(@NotNull Location location) {
		// Only the github.com provider claims locations, by a case-insensitive host match, so
		// "GitHub.com" matches; the Enterprise provider claims none.
		return !enterprise && "github.com".equalsIgnoreCase(location.getHost(true));
	}

	@Override
	public boolean isDeprecated() {
		return false;
	}

	@Override
	protected RepositoryListSource createSource(@Nullable Owner owner, Node node, ProxySettings settings, @NotNull Collection<String> cursors, HttpClient client, @NotNull Executor executor, Callback callback) {
		// The panel takes the owner and the enterprise flag, which decides whether it offers a
		// server URL field.
		return new GitHubSettingsPanel(owner, enterprise);
	}
}
