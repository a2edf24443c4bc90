/*
 * Defines the cloud Azure DevOps hosting provider type. It reports the type id "azure.com" and a
 * fixed label for both label lengths, and it is never deprecated. Its editor is an
 * AzureSettingsPanel. Instances are made only through create, which hands the proxy settings, node
 * and fingerprint store to the base class.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AzureDevOpsProvider extends AzureProviderBase {

    public static AzureProviderBase create(@NotNull ProxySettings proxySettings, @NotNull Node node, @NotNull ServerFingerprints providers) {
        return new AzureDevOpsProvider(proxySettings, node, providers);
    }

    private AzureDevOpsProvider(@NotNull ProxySettings proxySettings, @NotNull Node node, @NotNull ServerFingerprints providers) {
        super(proxySettings, node, providers);
    }

    @NotNull
    @Override
    public String getTypeName() {
        // This id is on getSupported's list of kept ids, and normalizeProviderId rewrites legacy
        // "azure" entries without a rootUrl to it.
        return "azure.com";
    }

    @NotNull
    @Override
    public String getLabel(boolean shortVersion) {
        return "Azure DevOps";
    }

    @Override
    public boolean isDeprecated() {
        return false;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    protected HostingSettingsPanel createEditor(@Nullable SettingsPanelParent context, Node node, ProxySettings proxySettingsManager, ServiceRegistry repositoryProviders, @org.jetbrains.annotations.NotNull Executor executor, @org.jetbrains.annotations.NotNull UiContext uiContext) {
        return new AzureSettingsPanel(context, proxySettingsManager, executor, repositoryProviders, uiContext);
    }
}
