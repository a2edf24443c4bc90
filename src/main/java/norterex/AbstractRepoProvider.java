/*
 * Shared base for repository hosting providers that talk to GitHub-style APIs, built from one host
 * node, proxy settings, HTTP client and usage statistics that every operation reuses. Subclasses
 * supply only the repository list source; the base class builds accounts and entries from stored
 * settings, queries an account's login and repositories, compares connection parameters, and
 * resolves a fork's parent clone URL. Account queries and parent lookups each build a fresh
 * ConnectionContext from the stored client and settings plus a per-call token, executor and
 * callback. Menu and listing helpers are handed this provider so they can reach the same host and
 * client.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the implemented methods that are common to the repository hosting
 * providers.
 */
public abstract class AbstractRepoProvider implements HostingProvider<Owner, String, Callback, RepoListingFactory> {
	/**
	 * Static, so all provider instances and RepoListing read the same flag when deciding whether
	 * organization repositories are requested.
	 */
	static final BooleanProp includeOrganizationsProp = new IncludeOrganizationsProp();

	private static final Logger log = LoggerFactory.getLogger("norterex.github.provider");

	final ProxySettings settings;
	final Node host;
	final HttpClient client;
	@NotNull
	final UsageStats usageStats;

	protected AbstractRepoProvider(
			@NotNull ProxySettings settings,
			@NotNull Node node,
			@NotNull HttpClient client,
			@NotNull UsageStats usageStats
	) {
		this.settings = settings;
		this.host = node;
		this.client = client;
		this.usageStats = usageStats;
	}

	/**
	 * Subclass hook that builds the actual list source; createOperation fills in the host,
	 * settings and client held by this provider, so callers pass only owner, cursors, executor and
	 * callback.
	 */
	protected abstract RepositoryListSource createSource(
			@Nullable Owner owner,
			Node node,
			ProxySettings settings,
			@NotNull Collection<String> cursors,
			HttpClient client,
			@NotNull Executor executor,
			Callback callback
	);

	@NotNull
	@Override
	public RepositoryListSource createOperation(
			@Nullable Owner owner,
			@NotNull Collection<String> cursors,
			@NotNull Executor executor,
			@NotNull Callback callback
	) {
		return createSource(
				owner,
				host,
				settings,
				cursors,
				client,
				executor,
				callback
		);
	}

	/**
	 * Builds the parent URL resolver first and hands it to the panel, so the panel can look up an
	 * upstream repository on demand.
	 */
	public HostingProviderUiFactory createRepoTask(
			@NotNull GitHubConfig config,
			@NotNull ProviderOptions options,
			@NotNull HostingProviders hostingProviders,
			@NotNull ObjectIdFactory objectIdFactory,
			@NotNull Executor executor
	) {
		ParentUrlResolver resolver = createLoader(options, config, hostingProviders, objectIdFactory, executor);
		return new UpstreamRemotePanel(config, resolver);
	}

	/**
	 * Must run on the UI thread and needs a credential with a token. It stores the login name and
	 * a listing on the credential, then lists repositories once with organizations if the property
	 * allows it. If the context's consumer was called during that run, or the server answered with
	 * error code "bad-gateway", it lists again without organizations; any other HttpException
	 * propagates.
	 */
	public void queryAccount(
			@NotNull GitHubCredentials credential,
			@NotNull ProgressReporter reporter,
			@NotNull Executor worker,
			@NotNull Callback callback
	) throws IOException, GitException, HttpException {
		UiThread.assertUiThread();

		String token = Assertions.notNull(credential.getToken());
		final var oAuthApp = CredentialFactory.create(credential, host);
		final var sawProblem = new BooleanFlag(false);
		// The context calls this consumer to report a string; any call at all marks the first
		// listing as problematic and triggers the retry below.
		Consumer<String>  loggedIn = signature -> sawProblem.set(true);
		var ctx = new ConnectionContext(
				oAuthApp,
				token,
				loggedIn,
				settings,
				client,
				usageStats,
				worker,
				callback);

		reporter.setText(Translations.translate("Querying account"));
		credential.setUser(ctx.getService().getUserLogin());
		GitHubRepositories repositories = new GitHubRepositories(ctx);
		credential.setListing(repositories.createListing());

		boolean sawRepoError = false;
		try {
			boolean showOrganizations = AbstractRepoProvider.includeOrganizationsProp.getValue();
			reporter.setText(Translations.translate("Querying user" + (showOrganizations ? " and organization" : "") + " repositories"));
			// Arguments follow the order used in RepoListing: user repositories on, starred off,
			// organizations per the property, the separate organization flag off, and true for the
			// last flag.
			repositories.listRepositories(
					oAuthApp.getUrlMode(),
					true,
					false,
					showOrganizations,
					false,
					true
			);

			sawRepoError = sawProblem.get();
		} catch (HttpException e) {
			log.warn(e.getMessage());

			// Only a bad-gateway code is treated as recoverable; rethrowing the rest keeps
			// authentication and other errors visible to the caller.
			if ("bad-gateway".equals(e.getErrorCode())) {
				sawRepoError = true;
			} else {
				throw e;
			}
		}

		if (sawRepoError) {
			reporter.setText(Translations.translate("Querying user repositories only"));
			log.warn("Querying organization repositories failed; retrying without organization repositories.");
			repositories.listRepositories(
					oAuthApp.getUrlMode(),
					true,
					false,
					false,
					false,
					true
			);
		}
	}

	@NotNull
	@Override
	public RepoListingFactory query(
			@NotNull Executor executor,
			@NotNull Callback callback
	) {
		return new RepoListing(this, executor, callback);
	}

	@NotNull
	@Override
	public String getUrlFor(@NotNull CachedSite site) {
		// The site argument is not consulted; every site gets the same provider label.
		return getLabel(false);
	}

	@Override
	public void loadSite(@NotNull CachedSite site, @NotNull ProgressReporter reporter, @NotNull Executor executor, @NotNull UiContext uiContext) throws IOException, GitException {
		// Casting fails for any site that is not GitHubCredentials; the UI context's shell getter
		// serves as the callback.
		queryAccount((GitHubCredentials) site, reporter, executor, uiContext::getShell);
	}

	@Override
	public boolean hasSameConnectionParameters(@NotNull ProviderSite first, @NotNull ProviderSite second) {
		// A stored account matches a configuration only when it has a known user and both host and
		// identity agree. Two configurations are compared through isSameIdentity, and every other
		// pairing, including a configuration first and an account second, yields false.
		if (first instanceof GitHubCredentials added && second instanceof GitHubConfig b) {
			return added.getUser() != null && Objects.equals(added.getServerLocation(), b.getHost()) && Objects.equals(added.getUser(), GitHubConfig.identityOf(b));
		}
		return first instanceof GitHubConfig a && second instanceof GitHubConfig b && isSameIdentity(a, b);
	}

	@Override
	public void describe(@NotNull ProviderEntry entry, @NotNull TextBuilder label) {
		label.append(((GitHubConfig) entry).getHost().toEscapedString(false));
	}

	@Nullable
	@Override
	public HostingProviderUiFactory createUiFactory(@NotNull ProviderEntry entry, @NotNull ProviderOptions options, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory objectIdFactory, @NotNull Executor executor) {
		return createRepoTask((GitHubConfig) entry, options, hostingProviders, objectIdFactory, executor);
	}

	public void refreshRepo(
			@NotNull RepositoryRef repositoryRef,
			@NotNull Localizer ctx
	) {
		ctx.add(repositoryRef.getName());
	}

	@NotNull
	@Override
	public GitHubCredentials loadCachedSite(
			@NotNull Object object,
			@NotNull UUID accountKey,
			@NotNull KeyValueStore preferences
	) {
		final GitHubCredentials credentials = new GitHubCredentials(object, accountKey, getTypeName(), preferences);
		// A non-null account path on a site entry overrides the server the credentials would
		// otherwise use.
		if (object instanceof GitHubSiteEntry entry && entry.getAccountPath() != null) {
			credentials.setServer(entry.getAccountPath());
		}
		return credentials;
	}

	@NotNull
	@Override
	public ProviderEntry createEntry(
			@NotNull UUID id,
			@NotNull ProviderOptions defaultOptions
	) {
		return new GitHubConfig(id, null, defaultOptions, getTypeName());
	}

	@NotNull
	@Override
	public ProviderEntry loadEntry(
			@NotNull SettingsStore store,
			@NotNull ProviderOptions defaultOptions
	) {
		return new GitHubConfig(ProviderEntry.idOf(store), store, defaultOptions, getTypeName());
	}

	public boolean isSameIdentity(
			@NotNull GitHubConfig first,
			@NotNull GitHubConfig second
	) {
		return Objects.equals(first.getHost(), second.getHost()) && Objects.equals(GitHubConfig.identityOf(first), GitHubConfig.identityOf(second));
	}

	@NotNull
	public ParentUrlResolver createLoader(
			@NotNull ProviderOptions options,
			@NotNull GitHubConfig config,
			@NotNull HostingProviders hostingProviders,
			ObjectIdFactory objectIdFactory,
			@NotNull Executor executor
	) {
		// The resolver answers (null, false) when no account, no matching repository or no token
		// is found. It answers (null, true) when the repository has no parent. Otherwise it
		// fetches the parent's own info and builds owner/name.git under the web URL, e.g. owner
		// "demo" and name "lib" give "demo/lib.git".
		return (location, uiContext) -> {
			var lookup = AccountLookup.forCallback(uiContext);
			GitHubCredentials gitHubCredentials = (GitHubCredentials) config.findAccount(options, lookup);
			if (gitHubCredentials == null) {
				return new ParentUrl(null, false);
			}

			RepoSettings repoSettings = CredentialFactory.findRepoSettings(location, gitHubCredentials.getListing(), false);
			final String token = gitHubCredentials.getToken();
			if (repoSettings == null || token == null) {
				return new ParentUrl(null, false);
			}

			final var scheme = UrlScheme.fromUrl(location);
			// The scheme is taken from the location so requests use the same scheme the user's
			// clone URL uses.
			var oAuthApp = OAuthApp.withScheme(CredentialFactory.create(gitHubCredentials, host), scheme);

			var ctx = new ConnectionContext(
					oAuthApp,
					token,
					null,
					settings,
					client,
					usageStats,
					executor,
					uiContext
			);

			GitHubPullRequestService service = new GitHubPullRequestService(repoSettings, ctx, objectIdFactory);
			RepoSettings upstreamSettings = service.fetchRepositoryInfo().getParent();
			if (upstreamSettings == null) {
				return new ParentUrl(null, true);
			}

			// A second service is needed because the parent reference only identifies the
			// upstream; its full settings come from querying it directly.
			service = new GitHubPullRequestService(upstreamSettings, ctx, objectIdFactory);
			repoSettings = service.fetchRepositoryInfo().getSettings();
			return new ParentUrl(Location.withPath(oAuthApp.getWebUrl(), ContextRef.of(repoSettings.getOwner() + "/" + repoSettings.getName() + ".git")), true);
		};
	}

	@Nullable
	@Override
	public Image getIcon() {
		return com.miratra.norterex.IconRegistry.getSmallGithubRefresh();
	}

	@Nullable
	public MenuSource createMenuSource(
			@NotNull RepositoryRef repositoryRef,
			@NotNull Refreshable refreshable
	) {
		return new RepoMenuSource(this, repositoryRef, refreshable);
	}
}
