/*
 * Setup panel for a built-in provider. It shows no inputs, and buildConfig builds a generic store
 * and a reasoning store from the provider's own defaults.
 */
package norterex;

import java.net.URI;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class ProviderPanel extends AbstractProviderPanel {
    private final @NotNull LlmProvider provider;

    public ProviderPanel(final @NotNull LlmProvider provider, final @NotNull PanelContainer container, final @NotNull ButtonArgs args) {
        super(provider.getDisplayName(), provider, container, args);
        this.provider = provider;
        rebuildPanel();
    }

    /**
     * No widgets are added, which is why setEnabled and refresh have nothing to do.
     */
    @Override
    protected void buildPanel(@NotNull Composite panel, @NotNull ButtonArgs args) {

    }

    @Override
    public void setEnabled(final boolean enabled) {
        // noop
    }

    @Override
    public void refresh() {
        // noop
    }

    @Override
    public @NotNull ConfigurationFactory buildConfig() {
        // The provider must define a default model, a reasoning model and a base URI. GitHub and
        // Ollama set these to null, so the assertions reject them.
        final String defaultModel = Assertions.assertNotNull(provider.getDefaultModel());
        final String reasoningModel = Assertions.assertNotNull(provider.getReasoningModel());
        final URI baseUri = Assertions.assertNotNull(provider.getBaseUri());

        // Store keys become '<id>-generic' and '<id>-reasoning', for example 'openai-generic' and
        // 'openai-reasoning' for OpenAI.
        final String storeKeyPrefix = provider.getId() + "-";
        final ConsentStore genericStore = new ConsentStore(
                storeKeyPrefix + "generic",
                provider,
                baseUri,
                null,
                null,
                null,
                defaultModel,
                null,
                Map.of()
        );
        final ConsentStore reasoningStore = new ConsentStore(
                storeKeyPrefix + "reasoning",
                provider,
                baseUri,
                null,
                null,
                null,
                reasoningModel,
                null,
                Map.of()
        );
        //noinspection NullableProblems
        return (UiContext state) -> new AiConfiguration(
                genericStore,
                reasoningStore,
                true
        );
    }
}
