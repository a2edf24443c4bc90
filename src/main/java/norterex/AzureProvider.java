package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Azure DevOps account: in the cloud (dev.azure.com, no server URL) or on an Azure DevOps Server.
 */
public interface AzureProvider extends ProviderSite {
    /** The organization of a cloud account, or the collection path on a server. */
    @Nullable
    String getAccountPath();

    /** The names of the organizations (cloud) the account can access. */
    @NotNull
    Set getSites();

    /** The URL of the server; none for the cloud. */
    @Nullable
    Location getUrl();

    @Nullable
    String getAccountName();

    /** The URL of the server the account is on, none for the cloud. */
    @Nullable
    default Location getHostUrl() {
        return getUrl();
    }

    @Nullable
    Path getCertificatePath();

    @Nullable
    String getSslClientCertificatePassword();

    static boolean isCloud(@NotNull AzureProvider account) {
        return account.getUrl() == null;
    }

    @Nullable
    static Location getServerUrl(@NotNull AzureProvider account) {
        return account.getUrl();
    }

    @Nullable
    static String getLogin(@NotNull AzureProvider account) {
        return account.getAccountName();
    }

    /** The web URL below which the account's projects are: the server's, or that of the cloud organization. */
    @NotNull
    static Location autoDetectProperty(@NotNull AzureProvider account) {
        Location url = account.getUrl();
        if (url != null) {
            return url;
        }
        String path = account.getAccountPath();
        return Location.parse("https://dev.azure.com/" + (path != null ? path : ""));
    }
}
