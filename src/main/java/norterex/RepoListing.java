/*
 * Loads repositories for one account and names the listing after the server last used. Each load
 * rebuilds the OAuth app from the credential and remembers it, so getName depends on whether a
 * load has already run. Collected scope strings are returned alongside the converted repositories.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class RepoListing implements RepoListingFactory {
	final Executor executor;
	final Callback callback;
	final AbstractRepoProvider provider;

	/**
	 * Set on each load; until then getName falls back to the default server.
	 */
	private OAuthApp oAuthApp;

	RepoListing(
			AbstractRepoProvider provider,
			Executor executor,
			Callback callback
	) {
		this.provider = provider;
		this.executor = executor;
		this.callback = callback;
	}

	@Override
	public String getName() {
		var server = oAuthApp != null ? oAuthApp.getServer() : OAuthApp.DEFAULT;
		String label = server.getLabel(false);
		return label != null ? label : "<unknown>";
	}

	@Override
	public RepoListResult loadRepositories(@NotNull HostingAccount account) throws IOException, GitException {
		return loadRepositories((GitHubCredentials) account);
	}

	public RepoListResult loadRepositories(@NotNull GitHubCredentials credential) throws IOException, GitException {
		boolean userRepos = credential.isUserRepos();
		boolean starred = credential.isStarred();
		// Organization repositories are only requested together with user repositories and only
		// while the global property is on.
		boolean organizations = userRepos && AbstractRepoProvider.includeOrganizationsProp.getValue();
		boolean orgs = credential.isOrgs();

		final OAuthApp app = oAuthApp = CredentialFactory.create(credential, provider.host);
		String token = Assertions.notNull(credential.getToken());

		String scopesText = StringUtil.scopes(credential.getScopes());
		// Checked before any request: a token starting with "gho_" that lacks the read:org scope
		// fails fast with an IOException whenever organization data is wanted.
		if ((organizations || orgs) && token.startsWith("gho_") && !scopesText.contains("read:org")) {
			throw new IOException("Token is missing 'read:org'-scope to list organization repositories.");
		}

		// Filled by the connection context through scopes::add during listing and returned with
		// the result.
		ArrayList<String> scopes = new ArrayList<>();
		var ctx = new ConnectionContext(
				app,
				token,
				scopes::add,
				provider.settings,
				provider.client,
				provider.usageStats,
				executor,
				callback
		);

		GitHubRepositories repositories = new GitHubRepositories(ctx);
		List<RepositoryInfo> list = repositories.listRepositories(app.getUrlMode(), userRepos, starred, organizations, orgs, false);
		return new RepoListResult(RepositoryConverter.convert(list), scopes);
	}
}
