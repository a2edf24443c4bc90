/*
 * Builds a PullRequestService for a Bitbucket Cloud repository. connectRepository searches the
 * sites resolved from the context's remotes for one whose repository id equals the requested
 * repository and hands that site's ref to connect. connect resolves a session for the site, builds
 * access and an ApiClient on the Bitbucket provider's service, and pairs the service with the
 * session's login.
 */
package norterex;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Connects to the Bitbucket Cloud repositories of a repository's remotes through the accounts they belong to.
 */
final class ApiConnector {
	/**
	 * Only static methods; no instances.
	 */
	private ApiConnector() {
	}

	/** The service of the repository and the login of its account. */
	@NotNull
	static ApiPair<PullRequestService, String> connect(boolean fullRefresh, @NotNull AppServices services, @NotNull RepositoryRef repositoryRef,
	                                                   @NotNull ObjectIdFactory idFactory, @NotNull UiContext uiContext) throws GitException, IOException {
		// Any repository id that is not a BitbucketRepository is refused with a GitException
		// naming it.
		if (!(repositoryRef.getRepoId() instanceof BitbucketRepository repository)) {
			throw new GitException("'" + repositoryRef.getRepoId() + "' is not a Bitbucket repository.");
		}
		final HostingProviders providers = services.getTaskRunner();
		final ProviderSite site = repositoryRef.getSite();
		// fullRefresh is passed on to the provider lookup for this site.
		final Session session = providers.resolveProvider(site, fullRefresh, uiContext);
		final BitbucketProvider provider = (BitbucketProvider) HostingProviders.getById("bitbucket");
		final ProgressHelper progressHelper = new ProgressHelper(provider.context, uiContext);
		final RepositoryAccess access = ApiClient.createAccess(session, provider.service, progressHelper, uiContext,
		                                                       () -> providers.resolveProvider(site, session));
		final ApiClient api = new ApiClient(BitbucketConfiguration.createSite(session), access, progressHelper, provider.service, uiContext, null);
		return new ApiPair<>(new PullRequestService(repository, api, session, idFactory), session.getLogin());
	}

	/** The service of a repository among the Bitbucket repositories of the remotes of {@code context}. */
	@NotNull
	static ApiPair<PullRequestService, String> connectRepository(boolean fullRefresh, @NotNull AppServices services, @NotNull ServiceContext context,
	                                                             @NotNull BitbucketRepository repository, @NotNull UiContext uiContext) throws GitException, IOException {
		// Sites are tried in the order computed, and the first one whose repository id equals the
		// requested repository is used; Objects.equals also copes with a null id.
		for (ProviderSiteInfo siteInfo : CommitLinker.computeResolution(context, services, null).getNonBugtraqSiteInfos()) {
			final RepositoryRef repositoryRef = siteInfo.getSiteContext();
			if (Objects.equals(repositoryRef.getRepoId(), repository)) {
				return connect(fullRefresh, services, repositoryRef, context.getIdFactory(), uiContext);
			}
		}
		// Reached when no computed site refers to the repository.
		throw new GitException("No Bitbucket account is configured for '" + repository.getRepository() + "'.");
	}
}
