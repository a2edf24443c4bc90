/*
 * Supplies the deprecated on-premise variant of the Azure hosting provider, built only through the
 * static factory. It reports a fixed type name and label and inherits all connection, entry and
 * repository behaviour from the shared base, adding only a settings form as its editor.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AzureOnPremiseProvider extends AzureProviderBase {
    public static AzureProviderBase create(
        @NotNull final ProxySettings context,
        @NotNull final Node serviceInfo,
        @NotNull final ServiceRegistry services) {
        return new AzureOnPremiseProvider(context, serviceInfo, services);
    }

    private AzureOnPremiseProvider(
        @NotNull final ProxySettings context,
        @NotNull final Node serviceInfo,
        @NotNull final ServiceRegistry services) {
        super(context, serviceInfo, services);
    }

    @NotNull
    @Override
    public String getTypeName() {
        return "azure.onPremise";
    }

    @NotNull
    @Override
    public String getLabel(final boolean friendly) {
        return "Azure DevOps Server";
    }

    @Override
    public boolean isDeprecated() {
        return true;
    }

    @NotNull
    @Override
    protected SettingsPanel createEditor(
        @Nullable SettingsPanelParent parentPanel,
        final Node serviceInfo,
        final ProxySettings context,
        final ServiceRegistry services,
        @NotNull final Executor executor,
        @NotNull final UiContext progress) {
        // The proxy settings, service registry and executor are not passed on; the form gets only
        // the parent panel, service info and progress context.
        return new AzureSettings(
            parentPanel,
            serviceInfo,
            progress);
    }
}
