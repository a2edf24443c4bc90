package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the REST APIs of the Azure DevOps repositories of a repository's remotes, from the accounts they belong to.
 */
final class ApiFactory {
    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private ApiFactory() {
    }

    /** The Azure DevOps sites of the remotes of {@code context} among the configured Azure DevOps accounts; none when no remote matches. */
    @Nullable
    static AzureConfiguration create(@NotNull ServiceContext context, @NotNull AppServices services) {
        // A set, so a provider listed twice is only offered once.
        final Set<AzureProvider> sites = new HashSet<>();
        for (Object provider : services.getTaskRunner().getAllProviders()) {
            // Only Azure DevOps providers are considered; every other provider is skipped.
            if (provider instanceof AzureProvider site) {
                sites.add(site);
            }
        }
        return AzureConfiguration.createConfiguration(context.getRemoteInfo(), sites, false);
    }

    /** The API of a repository and the web URL of the repository. */
    static final class Apis extends ApiPair<AzureRepositoryApi, String> {
        /**
         * Kept in a typed field as well, so callers get the repository API without casting the
         * pair's first value.
         */
        @NotNull
        final AzureRepositoryApi api;

        Apis(@NotNull AzureRepositoryApi api, @NotNull String url) {
            super(api, url);
            this.api = api;
        }
    }

    @NotNull
    static Apis createApi(boolean fullRefresh, @NotNull AppServices services, @NotNull RepositoryRef repositoryRef,
                          @NotNull ObjectIdFactory idFactory, @Nullable UiContext uiContext) throws GitException, IOException {
        final ProviderSite site = services != null ? services.getTaskRunner().resolveProvider(repositoryRef.getCredentialKey(), false, uiContext) : repositoryRef.getProvider();
        // Both the resolved site and the repository id must be Azure DevOps ones, else the call
        // fails before any connection is opened.
        if (!(site instanceof AzureAccount account) || !(repositoryRef.getRepoId() instanceof AzureRepoId repoId)) {
            throw new GitException("'" + repositoryRef.getRepoId() + "' is not an Azure DevOps repository.");
        }
        // The account's SSH setting picks the URL scheme of the endpoint.
        final UrlScheme urlScheme = account.isUseSsh() ? UrlScheme.SSH : UrlScheme.HTTPS;
        final Location url = account.getUrl();
        // An account without its own URL uses the built-in endpoint; one with a URL also brings
        // its client certificate and password.
        final ServerEndpoint endpoint = url == null ? ServerEndpoint.createBuiltIn(urlScheme)
            : ServerEndpoint.create(url, account.getCertificatePath(), account.getSslClientCertificatePassword(), null, urlScheme);
        final AzureClient client = new AzureClient(repoId.getHostName(), endpoint, AzureClient.fetchUser(account, null, null, uiContext, null), idFactory,
                                                   null, null, uiContext, null);
        return new Apis(client.forRepository(repoId), client.getRepositoryUrl(repoId));
    }

    /** The API of a repository among the Azure DevOps repositories of the remotes of {@code context}. */
    @NotNull
    static Apis createApi(boolean fullRefresh, @NotNull AppServices services, @NotNull ServiceContext context,
                          @NotNull AzureRepoId repoId, @Nullable UiContext uiContext) throws GitException, IOException {
        // The first site whose repository id equals repoId wins; if none matches, the request
        // fails with the message below.
        for (ProviderSiteInfo site : CommitLinker.computeResolution(context, services, null).getNonBugtraqSiteInfos()) {
            final RepositoryRef repositoryRef = site.getSiteContext();
            if (Objects.equals(repositoryRef.getRepoId(), repoId)) {
                return createApi(fullRefresh, services, repositoryRef, context.getIdFactory(), uiContext);
            }
        }
        throw new GitException("No Azure DevOps account is configured for '" + repoId.getDisplayName() + "'.");
    }
}
