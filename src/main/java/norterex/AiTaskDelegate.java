/*
 * Adapts an ApiKeyProvider to the AiSession interface for a ConnectionTestTask. Requests and
 * responses go straight through to the provider. On an error, the session handle's label is saved
 * in the default password store under the key of each consent store the delegate was given.
 * Finishing the session does nothing.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiTaskDelegate implements AiSession {
    final ApiKeyProvider provider;
    /**
     * A raw set whose elements are cast to ConsentStore when errors are recorded in handleError.
     */
    final Set consentStores;
    final ConnectionTestTask owner;

    AiTaskDelegate(ConnectionTestTask ctt, ApiKeyProvider provider, Set consentStores) {
        this.owner = ctt;
        this.provider = provider;
        this.consentStores = consentStores;
    }

    @Override
    public @NotNull SessionHandle beginRequest(RepoRef repoRef, @NotNull ConsentStore consentStore) throws RequestCancelledException {
        // The ApiToken the provider returns is passed back unchanged as the session handle.
        ApiToken apiToken = provider.beginRequest(repoRef, consentStore);
        return apiToken;
    }

    @Override
    public void handleResponse(@NotNull SessionHandle sessionHandle, @Nullable String s) {
        provider.handleResponse(sessionHandle, s);
    }

    @Override
    public void handleError(@NotNull SessionHandle sessionHandle) {
        // Looks up the default-scope store through the owning task's context; if that lookup
        // returns null, the error is not recorded anywhere.
        KeyValueStore accountPrefs = owner.context.getPasswordStores().getStore(PasswordStoreScope.DEFAULT);
        if (accountPrefs != null) {
            // Writes one entry per consent store, all holding the same handle label, so an empty
            // set writes nothing.
            for (ConsentStore consentStore : (Set<ConsentStore>) consentStores) {
                accountPrefs.put(ConsentStore.keyOf(consentStore), sessionHandle.getLabel());
            }
        }
    }

    @Override
    public void finish() {
    }
}
