/*
 * Stores an Azure DevOps account's settings as named string values of a configured provider: URL,
 * account path, account name, organization list and certificate path. update copies these from a
 * cached AzureAccount, and the getters parse them back, treating empty and missing values alike as
 * absent. The certificate password is not stored here; it is looked up from the provider options
 * by this site's UUID.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured Azure DevOps account: the server it is on, Azure DevOps Services unless one of one's own.
 */
public class AzureSite extends ConfiguredProvider implements AzureDevOpsConfig {
    @NotNull
    private final ProviderOptions client;

    public AzureSite(@NotNull UUID uuid, @Nullable SettingsStore store, @NotNull ProviderOptions client, @NotNull String typeName) {
        super(uuid, typeName, store);
        this.client = client;
    }

    @NotNull
    public String getServerUrl() {
        // An empty or missing url falls back to the text of the default Azure DevOps URL, whereas
        // getUrl returns null in the same case.
        final String url = StringUtil.emptyToNull(getValue("url"));
        return url != null ? url : AzureConfiguration.azureDevUrl.toString();
    }

    @Nullable
    @Override
    public Location getUrl() {
        final String url = StringUtil.emptyToNull(getValue("url"));
        return url != null ? Location.parse(url) : null;
    }

    @Nullable
    @Override
    public String getAccountPath() {
        return getValue("accountPath");
    }

    @NotNull
    @Override
    public Set getSites() {
        final String sites = StringUtil.emptyToNull(getValue("sites"));
        // Splits on commas, keeping insertion order and dropping duplicates, so "a,b,a" gives [a,
        // b]. There is no trimming, so "a, b" yields "a" and " b".
        return sites != null ? new LinkedHashSet<>(Arrays.asList(sites.split(","))) : Set.of();
    }

    @Nullable
    @Override
    public String getAccountName() {
        return getValue("accountName");
    }

    @Nullable
    @Override
    public Path getCertificatePath() {
        final String path = StringUtil.emptyToNull(getValue("certificatePath"));
        return path != null ? Path.of(path) : null;
    }

    /** The password is kept with the account's site in the saved passwords. */
    @Nullable
    @Override
    public String getSslClientCertificatePassword() {
        return client.findSite(getUuid()) instanceof AzureAccount account ? account.getSslClientCertificatePassword() : null;
    }

    /** Also keeps what the site learned about the account, by which repository URLs are matched to it. */
    @Override
    public synchronized void update(@NotNull CachedSite site) {
        // For a site that is not an AzureAccount, only this base update happens.
        super.update(site);
        if (site instanceof AzureAccount account) {
            // Writes null where the account has no URL or certificate path; the getters read null
            // as absent.
            setValue("url", account.getUrl() != null ? account.getUrl().toString() : null);
            setValue("accountPath", account.getAccountPath());
            setValue("accountName", account.getAccountName());
            // Organizations are joined by commas, the form getSites splits again.
            setValue("sites", String.join(",", (Set<String>) account.getSites()));
            setValue("certificatePath", account.getCertificatePath() != null ? account.getCertificatePath().toString() : null);
        }
    }
}
