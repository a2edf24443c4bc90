package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured Azure DevOps account: the server it is on, Azure DevOps Services unless one of one's own.
 */
public class AzureSite extends ConfiguredProvider {
    public AzureSite(@NotNull UUID uuid, @Nullable SettingsStore store, @NotNull ProviderOptions client, @NotNull String typeName) {
        super(uuid, typeName, store);
    }

    @NotNull
    public String getServerUrl() {
        final String url = StringUtil.emptyToNull(getValue("url"));
        return url != null ? url : AzureConfiguration.azureDevUrl.toString();
    }
}
