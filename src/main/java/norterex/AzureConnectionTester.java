/*
 * Tests an Azure DevOps account by loading its repositories through the provider, with a connector
 * built for that account. loadRefs records the account's URL. Afterwards getUrl gives that
 * server's host; before any load, or for an account without a URL, it gives the default Azure
 * DevOps host.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Tests the connection to an Azure DevOps account by listing the repositories of its organizations.
 */
final class AzureConnectionTester implements ConnectionTester {
    private final AzureProviderBase provider;
    private final UiContext uiContext;
    private Location serverUrl;

    AzureConnectionTester(@NotNull AzureProviderBase provider, @NotNull UiContext uiContext) {
        this.provider = provider;
        this.uiContext = uiContext;
    }

    @Override
    public String getUrl() {
        return StringUtil.nullToEmpty((serverUrl != null ? serverUrl : AzureConfiguration.azureDevUrl).getHost(false));
    }

    @Override
    public RefsResult loadRefs(@NotNull HostingAccount account) throws IOException, GitException {
        // Throws ClassCastException for any account that is not an AzureAccount.
        final AzureAccount azureAccount = (AzureAccount) account;
        serverUrl = azureAccount.getUrl();
        // The account's URL is recorded before loading, so getUrl reflects it even if the load
        // fails.
        return new RefsResult(provider.loadRepositories(azureAccount, uiContext, AzureConfiguration.createConnector(azureAccount, provider.serviceInfo)));
    }
}
