/*
 * Turns a repository location into git credentials built from the configured hosting provider
 * entries. getCredentials first tries the entry the registry maps to the URL, then every entry the
 * static matchesProvider tests accept, and last offers to set up a new provider. buildCredentials
 * converts the chosen entry into a per-platform AuthCredentials wrapped in OAuthCredentials.
 * Per-platform boolean properties switch matching off for whole groups of entries. The useHttpPath
 * flag, fixed in create, decides whether URL mappings are stored and whether several matches are
 * settled by a dialog or by smallest id.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryCredentialsFactory implements CredentialsProvider {
	public static final BooleanProperty githubCloudTokenProp = new GitHubCloudTokenAuthProperty();
	public static final BooleanProperty githubEnterpriseTokenProp = new GitHubEnterpriseTokenAuthProperty();
	private static final BooleanProperty gitlabCloudTokenProp = new GitLabCloudTokenAuthProperty();
	private static final BooleanProperty gitlabSelfManagedTokenProp = new GitLabSelfManagedTokenAuthProperty();
	private static final BooleanProperty bitbucketTokenProp = new BitbucketTokenAuthProperty();
	private static final BooleanProperty azureCloudTokenProp = new AzureTokenAuthProperty();
	private static final BooleanProperty azureServerTokenProp = new AzureServerTokenAuthProperty();
	static final BooleanProperty azureServerAuthProp = new AzureServerAuthProperty();
	// debug setting: chance in percent to deliberately break the generated OAuth user name
	static final int breakOAuthUserNamePercent = LicenseSettings.getInt("debug.breakOAuthGeneratorUserNameP", 0, 100, 0);
	static final Logger log = LoggerFactory.getLogger("norterex.hostingProvider");

	/**
	 * True only when create found at least two configured entries matching the repository
	 * location. When it is false, rememberProvider does nothing and credentialsFromList picks
	 * among several matches without asking.
	 */
	private final boolean useHttpPath;
	final HostingProviders hostingProviders;
	private final ProxySettings proxySettings;
	@NotNull
	final CredentialsContext settingsContext;
	/**
	 * Null means no UI: credentialsFromList with several matches and configureNewProvider return
	 * null, and resolveProvider is called with its interactive flag false.
	 */
	final UiContext parent;

	/**
	 * Counts the entries accepted by matchesProvider for the location. For example, two GitHub
	 * cloud entries and a github.com URL without user info give 2 and set the flag; a single match
	 * or a null location leaves it false.
	 */
	public static RepositoryCredentialsFactory create(@Nullable Location repositoryLocation, @NotNull HostingProviders hostingProviders, @NotNull ProxySettings proxySettings, @NotNull CredentialsContext settingsContext, @Nullable UiContext parent) {
		boolean hasKeybaseApi = false;

		if (repositoryLocation != null) {
			List providers = hostingProviders.getAllProviders();
			long match = providers.stream().filter(c -> matchesProvider(repositoryLocation, (ProviderConfig) c)).count();
			hasKeybaseApi = match >= 2;
		}

		return new RepositoryCredentialsFactory(hasKeybaseApi, hostingProviders, proxySettings, settingsContext, parent);
	}

	private RepositoryCredentialsFactory(boolean useHttpPath, HostingProviders hostingProviders, ProxySettings proxySettings, @NotNull CredentialsContext settingsContext, @Nullable UiContext parent) {
		this.useHttpPath = useHttpPath;
		this.hostingProviders = hostingProviders;
		this.proxySettings = proxySettings;
		this.settingsContext = settingsContext;
		this.parent = parent;
	}

	/**
	 * Resolution order: the registry's entry for the URL, then all matching entries, then an offer
	 * to configure a new provider, which happens only when isFirstGitLabAttempt is true. A
	 * GitException in any of these steps yields null, while IOException and
	 * RequestCancelledException reach the caller.
	 */
	@Nullable
	@Override
	public Credentials getCredentials(@NotNull Location repositoryPath, boolean isFirstGitLabAttempt) throws IOException, RequestCancelledException {
		log.debug("Generate credentials for '" + repositoryPath + "'");

		try {
			ProviderConfig registeredConfig = hostingProviders.findByUrl(repositoryPath);
			if (registeredConfig != null) {
				Credentials credentials = credentialsFor(repositoryPath, registeredConfig);
				// Null here comes only from an UnsupportedProvider entry, and it ends the search
				// without trying other entries.
				if (credentials == null) {
					return null;
				}

				// The stored mapping is checked again against the current match rules, which fail
				// for example after the platform's property was switched off. The mapping is then
				// cleared and the general search below runs.
				if (matchesProvider(repositoryPath, registeredConfig)) {
					return credentials;
				}
				else {
					log.info("Failed to match registered provider '" + registeredConfig.getName() + "' for '" + repositoryPath + "'.");
					rememberProvider(repositoryPath, null);
				}
			}

			List proposals = findMatchingProviders(repositoryPath);
			if (proposals.size() > 0) {
				return credentialsFromList(proposals, repositoryPath);
			}

			return isFirstGitLabAttempt ? configureNewProvider(repositoryPath) : null;
		} catch (GitException e) {
			return null;
		}
	}

	/**
	 * Forgets the URL mapping; without useHttpPath this has no effect.
	 */
	@Override
	public void clearCredentials(@NotNull Location repositoryPath) {
		rememberProvider(repositoryPath, null);
	}

	public boolean isUseHttpPath() {
		return useHttpPath;
	}

	/**
	 * Called only with a non-empty list. One entry is used directly. Several entries need a UI and
	 * must share one platform type; they are then settled by smallest id or by a selection dialog,
	 * depending on useHttpPath.
	 */
	@Nullable
	private Credentials credentialsFromList(List matchingConfigs, Location location) throws IOException, RequestCancelledException, GitException {
		if (matchingConfigs.size() == 1) {
			return credentialsFor(location, (ProviderConfig) matchingConfigs.getFirst());
		}
		if (parent == null) {
			return null;
		}

		Set typeIds = (Set) matchingConfigs.stream().map(p -> ((ProviderConfig) p).getType()).collect(Collectors.toSet());
		// Entries of different platforms at one URL are reported as an IOException with guidance,
		// instead of the code choosing between them.
		if (typeIds.size() >= 2) {
			throw new IOException("Multiple provider configurations match the URL '" + location.asString() + "'." + "\n\nNorteRex supports multiple provider configurations, even for the same platform. However, having them at the same URL should not be possible." + "\n\nTo resolve this, please go to Preferences, Hosting Providers and check for any potentially redundant configurations. If you are confident that your configuration is correct, contact us at " + ProductInfo.getSupportAddress() + ".");
		}

		if (!useHttpPath) {
			// Sorting by id makes the pick independent of the registry's order; for ids a, b and
			// c, the entry with id a wins.
			ProviderConfig best = (ProviderConfig) Lists.sorted((Collection) matchingConfigs, Comparator.comparing((ProviderConfig p) -> p.getId())).getFirst();
			log.info("Auto-selecting " + best.getName() + " (" + best.getId() + ") as candidate out of " + matchingConfigs.size() + " settings, because 'useHttpPath' is not configured.");
			return credentialsFor(location, best);
		}

		// Exactly one type remains here, because two or more types threw above.
		String typeId = (String) typeIds.iterator().next();
		String typeName = HostingProviders.getById(typeId).getLabel(true);

		boolean preferToken = isPreferTokenAuth(location);
		// The dialog is built through UiRunner.callOnUi; a null dialog or no selected entry counts
		// as cancellation.
		AccountSelectionDialog dialog = UiRunner.callOnUi(() -> {
			return new AccountSelectionDialog(location, typeName, matchingConfigs, preferToken, parent);
		});
		ProviderConfig provider = dialog != null ? dialog.provider : null;
		if (provider == null) {
			throw new RequestCancelledException();
		}

		// preferToken is passed on unchanged, so the dialog and the mapping stored by
		// buildCredentials rest on the same decision.
		return buildCredentials(location, provider, preferToken);
	}

	/**
	 * Returns null when there is no UI, no enabled provider type for the URL, no consent in the
	 * confirm dialog, or no preference store. Only a null result from the setup dialog throws.
	 */
	@Nullable
	private Credentials configureNewProvider(@NotNull Location location) throws RequestCancelledException, GitException {
		if (parent == null) {
			return null;
		}

		HostingProvider provider = HostingProviders.findEnabledByUrl(location);
		if (provider == null) {
			return null;
		}

		if (!UiRunner.ask(() -> {
			String label = provider.getLabel(true);
			return new ConfirmDialog("hostingProvider.canBeConfigured", "Hosting Providers", "Do you want to configure a " + label + " hosting provider?", "The easiest way to access the repository at " + location.asString() + " is through a hosting provider.", "Configure Hosting Provider", false, parent);
		})) {
			return null;
		}

		HostingSettings accountSettings = this.hostingProviders.getSettings();
		KeyValueStore preferences = accountSettings.getPreferences(PasswordStoreScope.of(parent));
		if (preferences == null) {
			return null;
		}

		ProviderConfig newConfig = new ProviderSetupDialog(this, provider, accountSettings, preferences).showAndGet();
		if (newConfig == null) {
			throw new RequestCancelledException();
		}

		return credentialsFor(location, newConfig);
	}

	/**
	 * Same as buildCredentials, with the token preference derived from the location's host ref.
	 */
	@Nullable
	private Credentials credentialsFor(Location location, ProviderConfig providerConfig) throws GitException {
		return buildCredentials(location, providerConfig, isPreferTokenAuth(location));
	}

	/**
	 * Picks a builder by the entry's class, and each of the five supported classes gets its own
	 * AuthCredentials. UnsupportedProvider gives null, and any other class raises
	 * GitRuntimeException.
	 */
	@Nullable
	private Credentials buildCredentials(Location location, ProviderConfig providerConfig, boolean preferTokenAuth) throws GitException {
		AuthCredentials auth;
		if (providerConfig instanceof GitHubSiteEntry) {
			auth = createGithubAuth((GitHubSiteEntry) providerConfig);
		} else {
			if (providerConfig instanceof BitbucketItemRef) {
				auth = createBitbucketAuth((BitbucketItemRef) providerConfig);
			} else {
				if (providerConfig instanceof SiteEntryImpl) {
					auth = createGitlabAuth((SiteEntryImpl) providerConfig);
				} else {
					if (providerConfig instanceof AzureDevOpsConfig) {
						auth = createAzureAuth((AzureDevOpsConfig) providerConfig);
					} else if (providerConfig instanceof BitbucketServerEntry) {
						auth = createBitbucketServerAuth((BitbucketServerEntry) providerConfig);
					} else {
						if (providerConfig instanceof UnsupportedProvider) {
							log.info("Can't create credentials for provider type '" + providerConfig.getType() + "'");
							return null;
						}

						throw new GitRuntimeException();
					}
				}
			}
		}

		// The mapping is stored only for locations with a non-default host ref. The assertion
		// checks that a flag precomputed in credentialsFromList still agrees with the location.
		if (preferTokenAuth) {
			Assertions.check(isPreferTokenAuth(location));
			rememberProvider(location, providerConfig);
		}

		// Every built credential goes through OAuthCredentials, so the debug breaking of user
		// names applies to all platforms.
		return new OAuthCredentials(this, auth);
	}

	/**
	 * A null entry removes the mapping for the location. Without useHttpPath nothing is stored or
	 * removed.
	 */
	private void rememberProvider(@NotNull Location location, @Nullable ProviderConfig providerConfig) {
		if (!useHttpPath) {
			return;
		}

		hostingProviders.mapUrl(location, (ConfiguredProvider) providerConfig);
	}

	/**
	 * Uses the same filter as create, but returns the matching entries instead of counting them.
	 */
	private List findMatchingProviders(@NotNull Location location) {
		return (List) hostingProviders.getAllProviders().stream().filter(c -> matchesProvider(location, (ProviderConfig) c)).collect(Collectors.toList());
	}

	/**
	 * Resolves the GitHub session, prompting only when a UI exists; a missing token raises
	 * CancelledException.
	 */
	@NotNull
	private AuthCredentials createGithubAuth(@NotNull GitHubSiteEntry providerConfig) throws CancelledException {
		GitHubCredentials oauthProvider = hostingProviders.<GitHubCredentials>resolveProvider(providerConfig, parent != null, parent);
		String token = oauthProvider.getToken();
		if (token == null) {
			throw new CancelledException();
		}

		return new GitHubAuthCredentials(this, token, oauthProvider);
	}

	/**
	 * The client gets a supplier that resolves the provider again from the current session. The
	 * returned credentials take their password from that client.
	 */
	@NotNull
	private AuthCredentials createBitbucketAuth(@NotNull BitbucketItemRef providerConfig) throws CancelledException {
		Session bitbucketAuth = hostingProviders.<Session>resolveProvider(providerConfig, parent != null, parent);

		AuthPrompter authback = new AuthPrompter(proxySettings, parent);
		RepositoryAccess client = ApiClient.createClient(bitbucketAuth, hostingProviders, authback, parent, () -> {
			return hostingProviders.<Session>resolveProvider(providerConfig, bitbucketAuth);
		});
		return new TokenAuthCredentials(this, client, bitbucketAuth);
	}

	/**
	 * The resolved provider must be a BitbucketAccount with a password, otherwise
	 * CancelledException is thrown. The returned credentials read user and password from the
	 * account on every call and need no preparation.
	 */
	@NotNull
	private AuthCredentials createBitbucketServerAuth(@NotNull BitbucketServerEntry providerConfig) throws CancelledException {
		if (!(hostingProviders.resolveProvider(providerConfig, parent != null, parent) instanceof BitbucketAccount account) || account.getPassword() == null) {
			throw new CancelledException();
		}

		return new AuthCredentials() {
			@Override
			public String getUserName() {
				return account.getUser();
			}

			@Override
			public String getPassword() {
				return account.getPassword();
			}

			@Override
			public void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) {
			}
		};
	}

	/**
	 * The token is read once here from the client's settings, so GitLabAuthCredentials receives a
	 * fixed string; the license-kind supplier always yields professional.
	 */
	@NotNull
	private AuthCredentials createGitlabAuth(@NotNull SiteEntryImpl providerConfig) throws GitException {
		CachedSiteImpl oauthProvider = hostingProviders.<CachedSiteImpl>resolveProvider(providerConfig, parent != null, parent);

		AuthPrompter authback = new AuthPrompter(proxySettings, parent);
		ProjectContext client = GitLabApi.create(oauthProvider, hostingProviders, () -> {
			return LicenseKind.professional;
		}, authback, parent, () -> {
			return hostingProviders.<CachedSiteImpl>resolveProvider(providerConfig, oauthProvider);
		});
		String token = client.getSettings().getToken();
		return new GitLabAuthCredentials(this, token);
	}

	/**
	 * The token source gets a supplier that resolves the Azure account again from the current one;
	 * the account list is logged lazily at debug level.
	 */
	@NotNull
	private AuthCredentials createAzureAuth(@NotNull AzureDevOpsConfig config) throws CancelledException {
		AzureAccount account = hostingProviders.<AzureAccount>resolveProvider(config, parent != null, parent);
		log.debug(() -> "Selected Azure DevOps configuration for accounts: " + Lists.join(account.getSites()));

		AuthPrompter authback = new AuthPrompter(proxySettings, parent);
		TokenSource auth = AzureAuthFactory.create(account, hostingProviders, authback, parent, () -> {
			return hostingProviders.<AzureAccount>resolveProvider(config, account);
		});
		return new AzureCredentials(this, config, auth);
	}

	@SneakyThrows
	private void ensureOrganizationAccess(Location location, GitHubCredentials oauthProvider) {
		RepoSettings repoSettings = CredentialFactory.parseRepository(location, oauthProvider.getServerLocation(), false);
		if (repoSettings == null) {
			return;
		}

		String token = oauthProvider.getToken();
		if (token == null) {
			return;
		}

		OAuthApp oauthConfig;
		try {
			oauthConfig = OAuthApp.create(CredentialFactory.getAppConfig(oauthProvider, () -> {
				return LicenseKind.professional;
			}), UrlScheme.fromUrl(location));
		} catch (GitException e) {
			return;
		}

		String repositoryName = repoSettings.getRepositoryName();
		ConnectionContext client;
		try {
			client = new ConnectionContext(oauthConfig, token, null, proxySettings, hostingProviders, settingsContext.getEventLog(), settingsContext.getCertificateStore(), parent);
		} catch (IOException e) {
			throw new GitException(e);
		}

		GitHubRepositories api = new GitHubRepositories(client);
		try {
			if (!api.hasRepository(repositoryName)) {
				return;
			}
		} catch (IOException e) {
			// this can fail if the credentials are insufficient
			log.warn(e.getMessage());
			throw new GitException("Authentication using OAuth failed", "NorteRex failed to access the GitHub repository with auto-generated credentials." + "\n\nPlease check your GitHub Hosting Provider configuration in the Preferences and re-generate the token, if necessary.");
		}

		try {
			api.setUserName(repoSettings.getRepositoryName());
		} catch (IOException e) {
			// A failed organization access becomes a detailed GitException carrying the checker
			// link and GitHub's own error text.
			String checkerUrl = OAuthApp.getCheckerUrl(oauthConfig);
			StringBuilder message = new StringBuilder();
			message.append("NorteRex has problems accessing organization '").append(repoSettings.getOrganization()).append("'. This may be caused by insufficient permissions. Please review:\n\n");
			message.append("[").append(checkerUrl).append("]");
			message.append("\n\nThe original error message reported by GitHub is:\n\n").append(e.getMessage());

			GitException ge = new GitException("Authentication using OAuth failed", message.toString());
			ge.markDetailed();
			throw ge;
		}
	}

	/**
	 * True only when the location has a host ref that is not the default one; no host ref gives
	 * false.
	 */
	private static boolean isPreferTokenAuth(Location location) {
		HostRef hostRef = location.getHostRef();
		return hostRef != null && !hostRef.isDefault();
	}

	/**
	 * Dispatches on the entry's class; any class without a test here, such as UnsupportedProvider,
	 * never matches.
	 */
	private static boolean matchesProvider(@NotNull Location location, @NotNull ProviderConfig providerConfig) {
		if (providerConfig instanceof GitHubSiteEntry) {
			return githubCredentials(location, (GitHubSiteEntry) providerConfig);
		} else {
			if (providerConfig instanceof BitbucketItemRef) {
				return bitbucketCredentials(location, (BitbucketItemRef) providerConfig);
			} else {
				if (providerConfig instanceof SiteEntryImpl) {
					return gitlabCredentials(location, (SiteEntryImpl) providerConfig);
				} else {
					if (providerConfig instanceof BitbucketServerEntry) {
						return bitbucketServerCredentials(location, (BitbucketServerEntry) providerConfig);
					}
					return (providerConfig instanceof AzureDevOpsConfig) ? azureCredentials(location, (AzureDevOpsConfig) providerConfig) : false;
				}
			}
		}
	}

	private static boolean githubCredentials(@NotNull Location location, @NotNull GitHubSiteEntry providerConfig) {
		if ((providerConfig.getAccountPath() == null && !githubCloudTokenProp.getValue()) || (providerConfig.getAccountPath() != null && !githubEnterpriseTokenProp.getValue())) {
			return false;
		}

		String host = location.getHost(true);
		String path = location.getUserName();

		Location providerLocation = providerConfig.getAccountPath();
		if (providerLocation != null) {
			if (!SiteIndex.isSameUrl(providerLocation, location)) {
				return false;
			}
		} else {
			if (!Objects.equals(SiteIndex.normalizeUrl(host), "github.com")) {
				return false;
			}
		}

		String providerPath = providerConfig.getOwner();
		if (location.getUserInfo() != null && path != null) {
			if (!Objects.equals(path, providerPath)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Matches any bitbucket.org location whose user name is null or equals the entry owner; unlike
	 * GitHub, the presence of user info is not checked separately.
	 */
	private static boolean bitbucketCredentials(@NotNull Location location, @NotNull BitbucketItemRef providerConfig) {
		if (!bitbucketTokenProp.getValue()) {
			return false;
		}

		String host = location.getHost(true);
		String path = location.getUserName();

		if (!Objects.equals(SiteIndex.normalizeUrl(host), "bitbucket.org")) {
			return false;
		}

		String providerPath = providerConfig.getOwner();
		if (path == null || Objects.equals(path, providerPath)) {
			return true;
		}

		return false;
	}

	/**
	 * Needs the same URL and a location path that starts with the server path, so a server at
	 * /bitbucket matches /bitbucket/scm/p/r.git. When user info is present, the user name must
	 * equal the owner.
	 */
	static boolean bitbucketServerCredentials(@NotNull Location location, @NotNull BitbucketServerEntry entry) {
		Location server = entry.getLocation();
		String user = location.getUserName();
		return server != null && SiteIndex.isSameUrl(server, location) && location.getPath(true).startsWith(server.getPath(true))
				&& (location.getUserInfo() == null || user == null || Objects.equals(user, entry.getOwner()));
	}

	/**
	 * Self-managed entries, which have a URL, match on an exact host comparison; cloud entries
	 * need a host that normalizes to gitlab.com. No user name check is done.
	 */
	private static boolean gitlabCredentials(@NotNull Location location, @NotNull SiteEntryImpl definition) {
		if ((definition.getUrl() == null && !gitlabCloudTokenProp.getValue()) || (definition.getUrl() != null && !gitlabSelfManagedTokenProp.getValue())) {
			return false;
		}

		String host = location.getHost(false);
		Location providerLocation = definition.getUrl();
		if (providerLocation != null) {
			return Objects.equals(providerLocation.getHost(false), host);
		}

		return Objects.equals(SiteIndex.normalizeUrl(host), "gitlab.com");
	}

	/**
	 * After the property gate and the account match, a location with a non-default host ref must
	 * also pass the logged matching check.
	 */
	private static boolean azureCredentials(@NotNull Location location, @NotNull AzureDevOpsConfig config) {
		if ((config.getUrl() == null && !azureCloudTokenProp.getValue()) || (config.getUrl() != null && !azureServerTokenProp.getValue())) {
			return false;
		}

		if (!AzureConfiguration.isMatchingAccount(location, config)) {
			return false;
		}

		HostRef ref = location.getHostRef();
		return (ref == null || ref.isDefault() || AzureConfiguration.isMatchingAccountLogged(location, config, log));
	}

	/**
	 * Chooses the message by whether a session token exists: a null token asks the user to
	 * regenerate it, otherwise to check the configuration.
	 */
	private static GitException createAuthError(@Nullable String sessionToken, @NotNull String typeLabel) {
		if (sessionToken == null) {
			return new GitException("Authentication using OAuth failed (see details below)", "Token is missing. Open the " + typeLabel + " Hosting Provider configuration in the Preferences and regenerate the token.");
		}

		return new GitException(
				"Authentication using OAuth failed (see details below)", "Check your " + typeLabel + " Hosting Provider configuration in the Preferences.");
	}
}
