/*
 * Holds the settings of one LLM and derives what a connection needs from them: endpoint URIs, the
 * response filter and the connection itself. Where no URL or response filter is configured, the
 * provider's base URI or format style is used instead. buildUri joins a path below the base and
 * appends the configured query parameters, and endpoint wraps it for callers that treat a bad URL
 * as a state error. Connections are built by the provider's factory, which receives this object.
 */
package norterex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// The configuration of one LLM: provider, endpoint, model and access.
public final class ConsentStore {
    @NotNull
    public final String name;
    @NotNull
    private final LlmProvider provider;
    @Nullable
    private final URI url;
    @Nullable
    private final String urlQueryParams;
    @Nullable
    private final AiApi api;
    @Nullable
    private final String apiKey;
    @NotNull
    private final String model;
    @Nullable
    private final ResponseFilter responseFilter;
    @NotNull
    private final Map<String, Object> parameters;

    public ConsentStore(@NotNull String name, @NotNull LlmProvider provider, @Nullable URI url, @Nullable String urlQueryParams,
                        @Nullable AiApi api, @Nullable String apiKey, @NotNull String model,
                        @Nullable ResponseFilter responseFilter, @NotNull Map<String, Object> parameters) {
        this.name = name;
        this.provider = provider;
        this.url = url;
        this.urlQueryParams = urlQueryParams;
        this.api = api;
        this.apiKey = apiKey;
        this.model = model;
        this.responseFilter = responseFilter;
        this.parameters = parameters;
    }

    @NotNull
    public static String getPasswordKey(@NotNull ConsentStore llm) {
        // Tab-separated, so the key for a provider with id p and name main is "ai", "llm", "p",
        // "main", "token" joined by tabs. Two LLMs with the same name but different providers get
        // different keys.
        return "ai\tllm\t" + llm.provider.getId() + "\t" + llm.name + "\ttoken";
    }

    @NotNull
    public static String keyOf(@NotNull ConsentStore llm) {
        // For example "p-main" for provider id p and name main.
        return llm.provider.getId() + "-" + llm.name;
    }

    // the URI of the endpoint at path below the configured URL, with the configured query parameters
    @NotNull
    public URI buildUri(@NotNull String path) throws URISyntaxException {
        // Falls back the same way as getUrl, so both report the same base.
        final URI base = url != null ? url : provider.getBaseUri();
        if (base == null) {
            // The empty input string makes endpoint rethrow this as an IllegalStateException.
            throw new URISyntaxException("", "No URL configured");
        }
        // a configured URL has no trailing slash: the path goes below its last segment
        final URI resolved = (base.getRawPath() != null && base.getRawPath().endsWith("/") ? base : URI.create(base + "/")).resolve(path);
        // Since a trailing slash is ensured first, a base with path /v1 and path chat give
        // /v1/chat, while a path starting with '/' replaces the base path entirely.
        if (urlQueryParams == null || urlQueryParams.isEmpty()) {
            return resolved;
        }
        // Appended raw, with '?' or '&' depending on whether the resolved path already has a
        // query: path models?x=1 with params k=v gives models?x=1&k=v. Characters not allowed in a
        // URI make new URI throw.
        return new URI(resolved + (resolved.getRawQuery() == null ? "?" : "&") + urlQueryParams);
    }

    @NotNull
    public URI endpoint(@NotNull String path) {
        try {
            return buildUri(path);
        } catch (URISyntaxException e) {
            // the URL has been validated when the configuration was loaded
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    public AbstractLlmConnection createConnection(@NotNull AiLogWriter log, @NotNull AiSession session) {
        // The factory takes the session before the log, the reverse of this method's order.
        return provider.factory.createConnection(this, session, log);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getId() {
        return name;
    }

    @NotNull
    public String getLabel() {
        // For example "Name (m)" for a provider shown as Name and model m.
        return provider.getDisplayName() + " (" + model + ")";
    }

    @NotNull
    public LlmProvider provider() {
        return provider;
    }

    @NotNull
    public LlmProvider getProvider() {
        return provider;
    }

    @Nullable
    public URI getUrl() {
        // Can still be null when the provider has no base URI either.
        return url != null ? url : provider.getBaseUri();
    }

    @Nullable
    public String getUrlQueryParams() {
        return urlQueryParams;
    }

    @Nullable
    public AiApi apiMode() {
        return api;
    }

    @Nullable
    public String apiKey() {
        return apiKey;
    }

    @Nullable
    public String getApiKey() {
        return apiKey;
    }

    @NotNull
    public String model() {
        return model;
    }

    @NotNull
    public String getModel() {
        return model;
    }

    @NotNull
    public ResponseFilter responseFilter() {
        // The result relies on the provider's formatStyle being set whenever no filter is
        // configured.
        return responseFilter != null ? responseFilter : provider.formatStyle;
    }

    /** Wraps the sink of a response in the filter that cleans up the responses of this LLM. */
    @NotNull
    public SinkWrapper getSinkWrapper() {
        // The filter is resolved once, when the wrapper is made, not for each sink it wraps.
        final ResponseFilter filter = responseFilter();
        return sink -> switch (filter) {
            case thinking -> ThinkTagFilter.create(sink);
            // Output enters the TokenSplitter, which forwards to the CodeFenceFilter, which writes
            // to the sink.
            case wordAndBackticks -> new TokenSplitter(new CodeFenceFilter(sink));
            case none -> sink;
        };
    }

    @NotNull
    public SinkWrapper createSink() {
        return getSinkWrapper();
    }

    @NotNull
    public SinkWrapper getSinkFactory() {
        return getSinkWrapper();
    }

    @NotNull
    public AbstractLlmConnection open(@NotNull AiLogWriter log, @NotNull AiSession session) {
        return createConnection(log, session);
    }

    @NotNull
    public AbstractLlmConnection createSession(@NotNull AiLogWriter log, @NotNull AiSession session) {
        return createConnection(log, session);
    }

    @NotNull
    public Map<String, Object> extraParams() {
        // The very map passed to the constructor, so later changes to it are seen here.
        return parameters;
    }
}
