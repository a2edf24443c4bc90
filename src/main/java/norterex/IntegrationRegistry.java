/*
 * Holds an account store built from the hosting providers and the credential store passed in. Both
 * are created once in the constructor, and the getters return those same instances.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The integrations with hosting services: the configured accounts and the credential providers.
 */
public final class IntegrationRegistry {
    @NotNull
    private final AccountStore accountStore;
    @NotNull
    private final CredentialStore providerStore;

    public IntegrationRegistry(@NotNull HostingProviders hostingProviders, @NotNull CredentialStore providerStore) {
        this.accountStore = new AccountStore(hostingProviders);
        this.providerStore = providerStore;
    }

    @NotNull
    public AccountStore getAccountStore() {
        return accountStore;
    }

    @NotNull
    public CredentialStore getProviderStore() {
        return providerStore;
    }

    /** The accounts configured for the hosting services. */
    public static final class AccountStore {
        @NotNull
        private final HostingProviders hostingProviders;

        AccountStore(@NotNull HostingProviders hostingProviders) {
            this.hostingProviders = hostingProviders;
        }

        /**
         * The accounts are the full provider list of the hosting providers, handed back as the
         * call returns it.
         */
        @NotNull
        public List<?> getAccounts() {
            return hostingProviders.getAllProviders();
        }
    }
}
