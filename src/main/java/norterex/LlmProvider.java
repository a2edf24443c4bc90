/*
 * Fixed set of supported model providers. Each has an id for configuration lookup, a display name,
 * optional default and reasoning model names, an optional base URI, optional API-key help text, a
 * factory that builds the client for a store, and a response filter. forId maps a configured id to
 * its provider. Most factories wrap the AiSession in a DefaultLlmSession through newHandler; the
 * Ollama factory takes only endpoint, model and log.
 */
package norterex;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum LlmProvider {
    /**
     * Uses the 'messages' endpoint and passes the store's extra parameters to its client.
     */
    ANTHROPIC(
            "anthropic",
            "Anthropic",
            "claude-sonnet-4-6",
            "claude-opus-4-7",
            URI.create("https://api.anthropic.com/v1/"),
            "The API key can be created in your [https://console.anthropic.com/settings/keys Anthropic account].",
            (store, session, log) -> new AnthropicLlmClient(
                    store.endpoint("messages"),
                    newHandler(store, session),
                    store.model(),
                    store.extraParams(),
                    log
            ),
            ResponseFilter.none
    ),
    /**
     * Has no model names or help text, so ProviderPanel.buildConfig, which asserts both model
     * names, fails for it. It shares the OpenAI client factory.
     */
    GITHUB(
            "github",
            "GitHub",
            null,
            null,
            URI.create("https://models.github.ai/inference/"),
            null,
            (store, session, log) -> OpenAiChatClient.create(store, newHandler(store, session), log),
            ResponseFilter.wordAndBackticks
    ),
    MISTRAL(
            "mistral",
            "Mistral",
            "mistral-small-latest",
            "magistral-medium-latest",
            URI.create("https://api.mistral.ai/v1/"),
            "The API key can be created in your [https://console.mistral.ai/api-keys Mistral account].",
            (store, session, log) -> new CompletionsRequest(
                    store.endpoint("chat/completions"),
                    newHandler(store, session),
                    store.model(),
                    store.extraParams(),
                    log
            ),
            ResponseFilter.wordAndBackticks
    ),
    /**
     * Sets no base URI or model names. Its factory ignores the session, so no DefaultLlmSession is
     * created for it.
     */
    OLLAMA(
            "ollama",
            "Ollama",
            null,
            null,
            null,
            null,
            (store, session, log) -> new OllamaChatClient(
                    store.endpoint("api/chat"),
                    store.model(),
                    log
            ),
            ResponseFilter.thinking
    ),

    OPENAI(
            "openai",
            "OpenAI",
            "gpt-5.4-mini",
            "gpt-5.5",
            URI.create("https://api.openai.com/v1/"),
            "The API key can be created in your [https://platform.openai.com/settings/organization/api-keys OpenAI account].",
            (store, session, log) -> OpenAiChatClient.create(store, newHandler(store, session), log),
            ResponseFilter.wordAndBackticks
    );

    /**
     * Linear scan by exact, case-sensitive id. An unknown id throws ConfigException naming the
     * value, and so does null, because equals(null) is false.
     */
    public static LlmProvider forId(@Nullable final String id) throws ConfigException {
        for (LlmProvider provider : values()) {
            if (provider.id.equals(id)) {
                return provider;
            }
        }
        throw new ConfigException("Invalid norterex-ai-llm type '" + id + "'");
    }

    final @NotNull String id;
    private final @NotNull String displayName;
    private final @Nullable String defaultModel;
    private final @Nullable String reasoningModel;
    private final @Nullable URI baseUri;
    private final @Nullable String apiKeyHelp;
    /**
     * Each lambda receives the store, the session and the log and returns the connection for that
     * store.
     */
    final ConnectionFactory factory;
    final @NotNull ResponseFilter formatStyle;

    LlmProvider(
            final @NotNull String id,
            final @NotNull String displayName,
            @Nullable final String defaultModel,
            @Nullable final String reasoningModel,
            @Nullable final URI baseUri,
            @Nullable final String apiKeyHelp,
            final ConnectionFactory factory,
            final @NotNull ResponseFilter formatStyle
    ) {
        // Base URIs must end in '/'. With URI.resolve, a relative path like 'chat/completions'
        // keeps the last segment only when that slash is present. Against '.../v1/' it gives
        // '.../v1/chat/completions'; against '.../v1' the 'v1' is replaced.
        Assertions.isTrue(baseUri == null || baseUri.toString().endsWith("/"));
        this.id = id;
        this.displayName = displayName;
        this.defaultModel = defaultModel;
        this.reasoningModel = reasoningModel;
        this.baseUri = baseUri;
        this.apiKeyHelp = apiKeyHelp;
        this.factory = factory;
        this.formatStyle = formatStyle;
    }

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getDisplayName() {
        return displayName;
    }

    public @Nullable String getDefaultModel() {
        return defaultModel;
    }

    public @Nullable String getReasoningModel() {
        return reasoningModel;
    }

    public @Nullable URI getBaseUri() {
        return baseUri;
    }

    public @Nullable String getApiKeyHelp() {
        return apiKeyHelp;
    }

    /**
     * Creates a fresh adapter on each call and binds the store, so requests are opened with it.
     */
    private static LlmSession newHandler(final @NotNull ConsentStore store, final @NotNull AiSession session) {
        return new DefaultLlmSession(session, store);
    }

}
