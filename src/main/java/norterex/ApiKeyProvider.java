package norterex;

import com.miratra.norterex.AppContext;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out one ApiToken per client name for a session. Concurrent requests for the same client
 * share one future, so the user is asked once until the token is refused or finish() clears the
 * cache.
 */
class ApiKeyProvider implements AiSession {
    /**
     * Creates the provider of API keys for AI requests of the given repository, requiring the consent dialog
     * to be confirmed.
     * <p>
     * The API key is taken from the client configuration, from the GitHub token for GitHub clients, or from
     * NorteRex's password store, where it is asked from the user and stored if missing.
     *
     * @param model
     *         Model for accessing AI configuration.
     * @param context
     *         App context.
     * @param scope
     *         Scope for the Password form
     *
     * @return The provider of {@link ApiToken} for requests within the current session.
     */
    public static ApiKeyProvider create(@NotNull Model model, @NotNull AppContext context, @NotNull UiContext scope) {
        // Same as the four-argument create, with the consent check enabled.
        return create(model, context, true, scope);
    }

    /**
     * Creates the provider of API keys for AI requests of the given repository, optionally checking
     * consent requirements.
     * <p>
     * The API key is taken from the client configuration, from the GitHub token for GitHub clients, or from
     * NorteRex's password store, where it is asked from the user and stored if missing.
     *
     * @param model
     *         Model for accessing AI configuration.
     * @param context
     *         App context.
     * @param checkPermissions
     *         If true, requires the consent dialog to be confirmed.
     * @param scope
     *         Scope for the Password form
     *
     * @return The provider of {@link ApiToken} for requests within the current session.
     */
    public static ApiKeyProvider create(@NotNull Model model, @NotNull AppContext context, boolean checkPermissions,
                                        @NotNull UiContext scope) {

        // Takes the location of the first remote that has one. If no remote has one it stays null,
        // and readConfiguredToken then falls back to findTokenNode.
        Location location = null;
        for (RefStorage remote : model.getRemotesModel().getRemotes()) {
            location = remote.getLocation();
            if (location != null) {
                break;
            }
        }
        return new ApiKeyProvider(location, context, checkPermissions, scope);
    }

    /**
     * Return the first {@link GitHubProvider} node which has no server URL set.
     *
     * @param context
     *         App context.
     *
     * @return The first node or {@code null} if there is no such node.
     */
    @Nullable
    public static GitHubSiteEntry findTokenNode(@NotNull AppContext context) {
        // Providers are searched in the order given. Entries with an account path are skipped.
        for (ProviderEntry providerNode : (List<ProviderEntry>) context.getHostingProviders().getAllProviders()) {
            if (providerNode instanceof GitHubSiteEntry && ((GitHubSiteEntry) providerNode).getAccountPath() == null) {
                return (GitHubSiteEntry) providerNode;
            }
        }
        return null;
    }

    /**
     * Per client name, a reference to the future of its {@link ApiToken}.
     */
    private final ConcurrentMap tokenFutures;
    @Nullable
    private final Location location;
    @NotNull
    private final AppContext context;
    @NotNull
    private final UiContext scope;
    private final boolean checkPermissions;

    private ApiKeyProvider(@Nullable Location location, @NotNull AppContext context,
                           boolean checkPermissions, @NotNull UiContext scope) {

        // Keyed by client name, so ConsentStore instances with equal names share one token.
        tokenFutures = new ConcurrentHashMap<>();
        this.location = location;
        this.context = context;
        this.checkPermissions = checkPermissions;
        this.scope = scope;
    }

    @NotNull
    @Override
    public ApiToken beginRequest(@NotNull RepoRef repoRef, @NotNull ConsentStore client)
            throws RequestCancelledException {

        // A future is already installed. join blocks until the thread that installed it finishes
        // requestToken. A null result means that attempt was cancelled, and it is reported as
        // cancelled here too without asking again.
        CompletableFuture future = (CompletableFuture) getFutureFor(client).get();
        if (future != null) {
            ApiToken apiToken = (ApiToken) future.join();
            if (apiToken == null) {
                throw new RequestCancelledException();
            }
            return apiToken;
        }

        future = new CompletableFuture<>();
        // Only the thread whose compareAndSet succeeds runs requestToken. The others drop their
        // own future and wait on the winner's. On cancellation the future is completed with null
        // before rethrowing, so waiting threads are released.
        if (getFutureFor(client).compareAndSet(null, future)) {
            try {
                future.complete(requestToken(repoRef, client));
            } catch (RequestCancelledException e) {
                future.complete(null);
                throw e;
            }
        }

        // Re-read, because after a lost compareAndSet this is another thread's future.
        future = (CompletableFuture) getFutureFor(client).get();

        ApiToken apiToken = (ApiToken) future.join();
        if (apiToken == null) {
            throw new RequestCancelledException();
        }
        return apiToken;
    }

    /**
     * The token was refused: drop every cached token and remove the stored value if the token came
     * from the password store.
     */
    @Override
    public void handleResponse(@NotNull SessionHandle tokenObj, @Nullable String message) {
        // The refused key is not to be used again: the next request asks for it.
        tokenFutures.clear();
        String key = ((ApiToken) tokenObj).storageKey;
        if (key == null) {
            // The token did not come from the password store.
            return;
        }

        KeyValueStore apiTokenStore = context.getPasswordStores().getStore(PasswordStoreScope.of(scope));
        if (apiTokenStore == null) {
            return;
        }

        // Clears the stored value under this key.
        apiTokenStore.setValue(key, null);
    }

    /**
     * Errors leave the cached tokens in place.
     */
    @Override
    public void handleError(@NotNull SessionHandle session) {
    }

    @Override
    public void finish() {
        // Ends the session, so the next beginRequest asks for tokens again.
        tokenFutures.clear();
    }

    @NotNull
    private AtomicReference getFutureFor(@NotNull ConsentStore client) {
        // The reference starts out empty and goes away only through clear().
        return (AtomicReference) tokenFutures.computeIfAbsent(client.getName(), client1 -> new AtomicReference<>());
    }


    /**
     * Order: consent, then the client's configured key, then the GitHub token, then the password
     * store. Throws RequestCancelledException on denied or cancelled consent, a missing password
     * store or a cancelled prompt.
     */
    @NotNull
    private ApiToken requestToken(@NotNull RepoRef repoRef, @NotNull ConsentStore client)
            throws RequestCancelledException {

        // check permissions
        if (checkPermissions) {
            AiPreferences preferences = context.getAiPreferences();
            Path repository = repoRef.getPath();
            AiConsentChecker checker = new AiConsentChecker(repoRef, client, preferences);
            ConsentResult result = checker.requestConsentBlocking(scope);
            // A denial is stored in the preferences. A cancel only aborts this request and records
            // nothing.
            switch (result) {
                case denied:
                    preferences.setConsent(repository, client, LlmConsent.denied);
                    throw new RequestCancelledException();
                case cancelled:
                    throw new RequestCancelledException();
                // Any other result, null included, must be granted. The assertion checks this
                // before the consent is stored.
                case null, default:
                    Assertions.check(result == ConsentResult.granted);
                    preferences.setConsent(repository, client, LlmConsent.granted);
                    break;
            }
        }

        // check API key
        String apiKeyText = client.getApiKey();
        if (apiKeyText != null) {
            // No storage key, so handleResponse leaves the password store alone for this token.
            return new ApiToken(apiKeyText, null);
        }

        KeyValueStore apiTokenStore = context.getPasswordStores().getStore(PasswordStoreScope.of(scope));
        // The store is required even when a GitHub token would be used, since this check comes
        // first.
        if (apiTokenStore == null) {
            throw new RequestCancelledException();
        }

        // Reuse token of the GitHub provider, if available.
        LlmProvider provider = client.getProvider();
        if (provider == LlmProvider.GITHUB) {
            String token = readConfiguredToken();
            if (token != null) {
                return new ApiToken(token, null);
            }
            // Otherwise fall through and ask for API key
        }

        // Key of the API key in NorteRex's password store.
        String key = ConsentStore.getPasswordKey(client);

        // Old saves.
        if (apiTokenStore.getEntry(key) == null) {
            // An entry under the older key format is copied to the current key and then removed.
            // This happens only when the current key has no entry.
            String legacyKey = "ai\tcommit-message\t" + client.getName() + "\ttoken";

            StoredEntry keyData = apiTokenStore.getEntry(legacyKey);
            if (keyData != null) {
                apiTokenStore.setValue(key, keyData.getValue());
                apiTokenStore.setValue(legacyKey, null);
            }
        }
        // The returned token keeps the store key, so handleResponse can remove it if refused.
        String apiToken = Passwords.requestPassword(key, "API Key", "Provide API key for '" + client.getName() + '\'',
                "An API key is required to access the AI at '" + client.getUrl() + "'. " +
                        "It will be stored in NorteRex's password store.", "API Key", provider.getApiKeyHelp(),
                null, apiTokenStore, scope);

        return new ApiToken(apiToken, key);
    }

    @Nullable
    private String readConfiguredToken()
            throws RequestCancelledException {

        HostingProviders hostingProviders = context.getHostingProviders();

        // Prefers the hosting provider matching the remote's location. If there is no location, or
        // the match is not a GitHub entry, it uses the first GitHub entry without an account path.
        // Returns null only when neither exists.
        Object node = location == null ? null : hostingProviders.findByUrl(location);
        String tokenText = null;
        if (node instanceof GitHubSiteEntry) {
            tokenText = readTokenValue((GitHubSiteEntry) node);
        } else {
            node = findTokenNode(context);
            if (node != null) {
                tokenText = readTokenValue((GitHubSiteEntry) node);
            }
        }
        return tokenText;
    }

    private String readTokenValue(@NotNull ProviderEntry providerNode)
            throws RequestCancelledException {

        GitHubCredentials githubCredentials;
        try {
            // A cancelled credential prompt becomes RequestCancelledException.
            githubCredentials = (GitHubCredentials) context.getHostingProviders().getCredentials(
                    providerNode, true, scope);
        } catch (CancelledException e) {
            throw new RequestCancelledException(e);
        }
        String tokenText = githubCredentials.getToken();
        // A GitHub entry without a token cancels the request rather than falling back to the API
        // key prompt.
        if (tokenText == null) {
            throw new RequestCancelledException();
        }
        return tokenText;
    }
}
