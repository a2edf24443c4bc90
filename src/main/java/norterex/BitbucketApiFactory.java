package norterex;

import java.io.IOException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the REST API of a Bitbucket Server repository from the account of the site it was found on.
 */
final class BitbucketApiFactory {
	private BitbucketApiFactory() {
	}

	/** The pull request API of the repository and the user slug it acts for. */
	@NotNull
	static ApiPair<BitbucketPullRequestApi, String> create(boolean forceRefresh, @NotNull AppServices services, @NotNull RepositoryRef repositoryRef,
	                                                       @NotNull ObjectIdFactory idFactory, @Nullable UiContext uiContext) throws GitException, IOException {
		// The resolved provider must be a Bitbucket Server account and the repository id a
		// Bitbucket Server id; otherwise no API can be built.
		if (!(services.getTaskRunner().resolveProvider(repositoryRef.getProvider(), false, uiContext) instanceof BitbucketAccount account)
		    || !(repositoryRef.getRepoId() instanceof BitbucketServerRepoId repository)) {
			throw new GitException("'" + repositoryRef + "' is not a Bitbucket Server repository.");
		}
		final String user = account.getUser();
		final String password = account.getPassword();
		// Checked before any connection is made, so missing credentials give a clear message.
		if (user == null || password == null) {
			throw new GitException("No credentials are configured for '" + account.getName() + "'.");
		}
		final RepositoryLocation location = StashConfiguration.create(account, services.getHostingStore());
		final BitbucketClient client = new BitbucketClient(location, user, password, URL::openConnection,
		                                                   ((BitbucketServerService) HostingProviders.getById("stash")).clientOptions, uiContext);
		// The user slug comes from the same client the API uses.
		return new ApiPair<>(new BitbucketPullRequestApi(repository, client, idFactory), client.getUserSlug());
	}
}
