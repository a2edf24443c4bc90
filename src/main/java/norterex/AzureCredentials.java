/*
 * Azure DevOps credentials whose password is the current access token, read from the TokenSource
 * on each call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AzureCredentials implements AuthCredentials {
    final AzureDevOpsConfig provider;
    final TokenSource tokenSource;

    AzureCredentials(RepositoryCredentialsFactory factory, AzureDevOpsConfig provider, TokenSource tokenSource) {
        this.provider = provider;
        this.tokenSource = tokenSource;
    }

    /**
     * Gives an empty user name when the entry has a URL and the server auth property is on, and
     * oauth otherwise.
     */
    @Override
    public String getUserName() {
        return (provider.getUrl() != null && RepositoryCredentialsFactory.azureServerAuthProp.getValue()) ? "" : "oauth";
    }

    @Override
    public String getPassword() {
        return tokenSource.getToken().getAccessToken();
    }

    /**
     * Only external operations may proceed; any other operation fails with a configuration hint.
     */
    @Override
    public void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) throws GitException {
        if (!externalOperation) {
            throw new GitException("Authentication using OAuth failed", "Check your Azure Hosting Provider configuration in the Preferences.");
        }
    }
}
