/*
 * Base for GitHub comment actions. run and executeAction check their arguments and turn the
 * service context and repository settings into an authenticated GitHubPullRequestService. They
 * then resolve the pull-request store for the context's provider and hand everything to the
 * abstract execute that each subclass implements. The service is built in two static steps.
 * buildActionFor checks that the provider resolves to a GitHub configuration and yields a
 * RepositoryRef, and buildAction loads credentials and opens the connection. A failure in either
 * step surfaces as GitException with a message naming the cause, and createHostConfigs is a
 * separate static helper that builds credential configs for two fixed host keys.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractGitHubAction implements ActionRunner {

	/**
	 * Application services used on the executeAction path: its clock is passed to buildActionFor,
	 * and buildAction draws the task runner, scheduler, executor and hosting store from it.
	 */
	private final AppServices services;
	/**
	 * Maps a provider to the pull-request store handed to execute; set once by the constructor.
	 */
	@NotNull
	private final RepositoryResolver repositoryResolver;

	/**
	 * Builds one config per host key, github.com first and github.enterprise second, each from the
	 * context's remote info and the providers found for that key, with true as the third argument;
	 * the list goes through Lists.removeNulls before it is returned.
	 */
	@NotNull
	public static List createHostConfigs(@NotNull ServiceContext serviceContext, @NotNull AppServices services) {
		if (serviceContext == null) {
			reportNull(0);
		}

		if (services == null) {
			reportNull(1);
		}

		List list = new ArrayList<>();
		list.add(CredentialFactory.createConfig(serviceContext.getRemoteInfo(), getCredentialsForHost(services, "github.com"), true));
		list.add(CredentialFactory.createConfig(serviceContext.getRemoteInfo(), getCredentialsForHost(services, "github.enterprise"), true));
		Lists.removeNulls((Collection) list);
		if (list == null) {
			reportNull(2);
		}

		return list;
	}

	protected AbstractGitHubAction(AppServices services, @NotNull RepositoryResolver repositoryResolver) {
		if (repositoryResolver == null) {
			reportNull(13);
		}

		this.services = services;
		this.repositoryResolver = repositoryResolver;
	}

	/**
	 * The steps run in a fixed order: build the service bundle, resolve the store for the
	 * provider, then call execute. A GitException from the first step stops the action before any
	 * store lookup, so execute is reached only after buildActionFor returns.
	 */
	public void executeAction(@NotNull ServiceContext serviceContext, @NotNull RepoSettings settings,
			@NotNull GitRepository repository, @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier,
			@NotNull RefreshListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken,
			@NotNull UiContext uiContext) throws IOException, GitException {
		if (serviceContext == null) {
			reportNull(14);
		}

		if (settings == null) {
			reportNull(15);
		}

		if (repository == null) {
			reportNull(16);
		}

		if (outputSink == null) {
			reportNull(17);
		}

		if (notifier == null) {
			reportNull(18);
		}

		if (refreshListener == null) {
			reportNull(19);
		}

		if (progress == null) {
			reportNull(20);
		}

		if (cancelToken == null) {
			reportNull(21);
		}

		if (uiContext == null) {
			reportNull(22);
		}

		// The true flag travels through buildActionFor to buildAction, where it is passed to
		// resolveProvider along with the UI context.
		CommentBundle bundle = buildActionFor(true, this.services, serviceContext, settings, this.services.getClock(), uiContext);
		GitHubPullRequestStore store = this.repositoryResolver.resolve(serviceContext.getProvider());
		execute(serviceContext.getProvider(), Assertions.notNull((GitHubPullRequestService) bundle.service), store,
				repository, outputSink, notifier, refreshListener, progress, cancelToken, uiContext);
	}

	@Override
	public void run(@NotNull ServiceContext serviceContext, @NotNull RepoId repoId,
			@NotNull GitRepository repository, @NotNull CommandOutputSink outputSink,
			@NotNull ModelNotifier notifier, @NotNull RefreshListener refreshListener, @NotNull Progress progress,
			@NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException {
		// The RepoId is cast to RepoSettings, so an id of any other type fails with
		// ClassCastException before any null check runs.
		executeAction(serviceContext, (RepoSettings) repoId, repository, outputSink, notifier, refreshListener, progress, cancelToken, uiContext);
	}

	/**
	 * Looks up the providers the task runner holds for the given host key; createHostConfigs calls
	 * it once per host.
	 */
	public static List getCredentialsForHost(AppServices services, String str) {
		return services.getTaskRunner().findProviders(str);
	}

	@NotNull
	public static CommentBundle buildActionFor(
			boolean flag, @NotNull AppServices services, @NotNull ServiceContext serviceContext,
			@NotNull RepoSettings settings, @NotNull UsageStats usageStats,
			@NotNull UiContext uiContext) throws GitException {
		if (services == null) {
			reportNull(3);
		}

		if (serviceContext == null) {
			reportNull(4);
		}

		if (settings == null) {
			reportNull(5);
		}

		if (usageStats == null) {
			reportNull(6);
		}

		if (uiContext == null) {
			reportNull(7);
		}

		// Resolves which provider configuration applies to this context; a selection whose
		// provider is not of type GitHubConfig is rejected just below.
		ProviderSelection selection = CommitLinker.computeResolution(serviceContext, services, null);
		if (!selection.isProviderOfType(GitHubConfig.class)) {
			throw new GitException(
					"GitHub configuration for \'" + serviceContext.getProvider() + "\' could not be detected.");
		} else {
			// A null RepositoryRef means the settings could not be turned into a repository for
			// the GitHub config, so it is reported as invalid rather than undetected.
			RepositoryRef repositoryRef = selection.createContext(settings);
			if (repositoryRef == null) {
				throw new GitException(
						"GitHub configuration for \'" + serviceContext.getProvider() + "\' is invalid.");
			} else {
				return buildAction(flag, repositoryRef, services, serviceContext.getIdFactory(), usageStats, uiContext);
			}
		}
	}

	@NotNull
	public static CommentBundle buildAction(
			boolean flag, @NotNull RepositoryRef repositoryRef, @NotNull AppServices services,
			@NotNull ObjectIdFactory idFactory, @NotNull UsageStats usageStats,
			@NotNull UiContext uiContext) throws GitException {
		if (repositoryRef == null) {
			reportNull(8);
		}

		if (services == null) {
			reportNull(9);
		}

		if (idFactory == null) {
			reportNull(10);
		}

		if (usageStats == null) {
			reportNull(11);
		}

		if (uiContext == null) {
			reportNull(12);
		}

		// Credentials are looked up by the repository's credential key; the result is cast to
		// GitHubCredentials, so a provider of another type fails with ClassCastException.
		GitHubCredentials credentials = (GitHubCredentials) services.getTaskRunner()
				.resolveProvider(repositoryRef.getCredentialKey(), flag, uiContext);
		String user = credentials.getUser();
		String userKey = credentials.getToken();
		// Both user and token must be present; if either is null, no connection is attempted and
		// the GitException below is thrown.
		if (user != null && userKey != null) {
			OAuthApp oauthApp = CredentialFactory.createOAuthApp(credentials, services.getHostingStore());

			ConnectionContext connection = null;
			try {
				// An IOException from opening the connection is rethrown as GitException, so this
				// method's callers deal with a single checked type.
				connection = new ConnectionContext(oauthApp, userKey, null,
						services.getScheduler(), services.getCredentials(), usageStats,
						services.getExecutor(), uiContext, null);
			} catch (IOException ex) {
				throw new GitException(ex);
			}

			// The bundle carries the service, the credentials and the user name; executeAction
			// reads only the service from it.
			return new CommentBundle(
					new GitHubPullRequestService((RepoSettings) repositoryRef.getSettings(), connection, idFactory), credentials,
					user);
		} else {
			throw new GitException("GitHub credentials are not yet configured.");
		}
	}

	/**
	 * Subclass hook: it receives the context's provider as repo and a service built from that
	 * context's credentials.
	 */
	protected abstract void execute(
			@NotNull RepoRef repo, @NotNull GitHubPullRequestService service,
			@NotNull GitHubPullRequestStore store, @NotNull GitRepository repository,
			@NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier,
			@NotNull RefreshListener refreshListener, @NotNull Progress progress,
			@NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException;

	// Throws the exception for a violated @NotNull contract.
	private static void reportNull(int index) {
		String format;
		// Index 2 is the return check in createHostConfigs, so it alone gets the return message,
		// no format argument and an IllegalStateException below.
		switch (index) {
			case 2:
				format = "@NotNull method must not return null";
				break;
			default:
				format = "Argument %s for @NotNull parameter must not be null";
				break;
		}

		int argCount;
		switch (index) {
			case 2:
				argCount = 0;
				break;
			default:
				argCount = 1;
				break;
		}

		Object[] args = new Object[argCount];
		// Each index maps to the zero-based position of the checked parameter in its method. For
		// example, index 16 (repository in executeAction) gives "Argument 2 for @NotNull parameter
		// must not be null". Index 3 (services in buildActionFor) gives "1", because the primitive
		// flag holds position 0.
		switch (index) {
			case 1:
			case 3:
			case 8:
			case 13:
			case 15:
				args[0] = "1";
				break;
			case 2:
				break;
			case 4:
			case 9:
			case 16:
				args[0] = "2";
				break;
			case 5:
			case 10:
			case 17:
				args[0] = "3";
				break;
			case 6:
			case 11:
			case 18:
				args[0] = "4";
				break;
			case 7:
			case 12:
			case 19:
				args[0] = "5";
				break;
			case 20:
				args[0] = "6";
				break;
			case 21:
				args[0] = "7";
				break;
			case 22:
				args[0] = "8";
				break;
			default:
				args[0] = "0";
				break;
		}

		String message = String.format(format, args);
		switch (index) {
			case 2:
				throw new IllegalStateException(message);
			default:
				throw new IllegalArgumentException(message);
		}
	}
}
