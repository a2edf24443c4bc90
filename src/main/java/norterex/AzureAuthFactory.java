package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the token sources of Azure DevOps accounts from the tokens they hold: the personal access token the user
 * entered, else the access token cached since the account was signed in.
 */
final class AzureAuthFactory {
    private AzureAuthFactory() {
    }

    @NotNull
    static TokenSource create(@NotNull AzureAccount account, @NotNull HostingProviders providers, @NotNull AuthPrompter prompter,
                              @Nullable UiContext parent, @NotNull Supplier<AzureAccount> storeSite) {
        return () -> {
            final String manualToken = account.getManualAccessToken();
            if (manualToken != null) {
                return () -> manualToken;
            }

            final CachedToken cached = account.getCachedClient();
            if (cached != null && cached.getToken() != null && (cached.getExpiresAt() <= 0 || cached.getExpiresAt() > System.currentTimeMillis())) {
                return cached::getToken;
            }

            if (cached != null) {
                // the expired token is dropped, so that the account asks to sign in again
                account.removeCachedClient();
                storeSite.get();
            }
            throw new IllegalStateException("The Azure DevOps account " + account.getDisplayName() + " has no valid access token. "
                                            + "Please sign in again or enter a personal access token in the Preferences.");
        };
    }
}
