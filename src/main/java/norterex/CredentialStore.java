/*
 * The settings file credentials.yml in the given directory, read and written through the store of
 * SettingsBase. The name credentials.xml and the set of imported paths go to the base constructor.
 * Providers come from numbered subsections of the providers section, and fingerprints sit in the
 * fingerprints section keyed by location.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored credentials of the hosting providers ({@code credentials.yml}); the secrets themselves are kept elsewhere.
 */
public final class CredentialStore extends SettingsBase implements TrustStore {
    @NotNull
    public static CredentialStore load(@NotNull Path dir, @NotNull SettingsBackendFactory backendFactory, @NotNull Set<Path> imported) {
        return new CredentialStore(dir.resolve("credentials.yml"), backendFactory, imported);
    }

    private CredentialStore(@NotNull Path file, @NotNull SettingsBackendFactory backendFactory, @NotNull Set<Path> imported) {
        super(file, backendFactory, "credentials.xml", imported);
    }

    /** The stored credentials. */
    @NotNull
    public List<CredentialProviderBase> getProviders() {
        final SettingsStore providers = store.getSection("providers");
        final List<CredentialProviderBase> result = new ArrayList<>();
        // Entries are read from key 0 upward and stop at the first missing index, so keys 0, 1 and
        // 3 give only two providers. Each becomes a HostCredentials, with a null host and false
        // oauth as defaults.
        for (int i = 0; providers.getKeys().contains(String.valueOf(i)); i++) {
            final SettingsStore entry = providers.getSection(String.valueOf(i));
            result.add(new HostCredentials(entry.getString("host", null), entry.getBoolean("oauth", false)));
        }
        return result;
    }

    @Nullable
    @Override
    public String getFingerprint(@NotNull String location) {
        return store.getSection("fingerprints").getString(location, null);
    }

    @Override
    public void setFingerprint(@NotNull String server, @NotNull String fingerprint) {
        store.getSection("fingerprints").setString(server, fingerprint);
    }
}
