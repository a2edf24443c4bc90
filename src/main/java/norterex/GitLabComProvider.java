/*
 * Describes the gitlab.com variant of the GitLab provider. The static factory builds an instance
 * from proxy settings, a node, an HTTP client and usage stats. The provider reports a fixed type
 * name and label, is never deprecated, uses a GitLabSettingsPage as its settings editor, and
 * claims locations by their host.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabComProvider extends AbstractGitLabProvider<Owner, Callback> {
	public static AbstractGitLabProvider create(
			@NotNull ProxySettings settings,
			@NotNull Node node,
			@NotNull HttpClient client,
			@NotNull UsageStats context
	) {
		return new GitLabComProvider(settings, node, client, context);
	}

	private GitLabComProvider(
			@NotNull ProxySettings settings,
			@NotNull Node node,
			@NotNull HttpClient client,
			@NotNull UsageStats context
	) {
		super(settings, node, client, context);
	}

	@NotNull
	@Override
	public String getTypeName() {
		return "gitlab.com";
	}

	@NotNull
	@Override
	public String getLabel(boolean includeIcon) {
		return "GitLab";
	}

	@Override
	public boolean isDeprecated() {
		return false;
	}

	@NotNull
	@Override
	protected SettingsEditor createController(
			@Nullable Owner owner,
			Node node,
			ProxySettings settings,
			HttpClient client,
			@NotNull Executor executor,
			@NotNull Callback callback
	) {
		return new GitLabSettingsPage(owner, settings, executor, client, callback);
	}

	@Override
	public boolean supports(@NotNull Location location) {
		String url = location.getHost(true);
		// The host is lowercased and searched for the substring, so GitLab.COM becomes gitlab.com
		// and matches; a null host never matches.
		return url != null && url.toLowerCase().contains("gitlab.com");
	}
}
