/*
 * Settings panel for a self-hosted Ollama server with two labeled text fields, API URL and model,
 * placed in a grid. buildConfig reads and checks both fields and captures them in a configuration
 * factory. setEnabled and refresh use fields that are created in buildPanel, so they must not run
 * before the panel has been built.
 */
package norterex;

import java.net.URI;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class OllamaProvider extends AbstractProviderPanel {
    private LabeledField apiUrlField;
    private LabeledField modelField;

    public OllamaProvider(@NotNull PanelContainer container, @NotNull ButtonArgs args) {
        super("Ollama (self-hosted)", LlmProvider.OLLAMA, container, args);
        rebuildPanel();
    }

    @Override
    protected void buildPanel(@NotNull Composite parent, @NotNull ButtonArgs args) {
        apiUrlField = new LabeledField(
                "API URL",
                false,
                parent
        );

        modelField = new LabeledField(
                "Model",
                false,
                parent
        );

        GridBuilder layout = GridBuilder.of(parent);
        layout.beginLayout();
        layout.useDefaultMargins();

        layout.newRow();
        layout.addField(apiUrlField, layout.currentRow(), 0);

        // Both fields sit in column 0; closing the row first puts the model field on the row below
        // the URL field.
        layout.endRow();
        layout.addField(modelField, layout.currentRow(), 0);

        // Args are applied only after both fields exist and are placed in the layout.
        apiUrlField.applyArgs(args);
        modelField.applyArgs(args);
    }

    @Override
    public void setEnabled(boolean enabled) {
        apiUrlField.setEnabled(enabled);
        modelField.setEnabled(enabled);
    }

    @Override
    public void refresh() {
        // Only the URL field is reset; the model field keeps its current text.
        apiUrlField.reset();
    }

    @Override
    @NotNull
    public ConfigurationFactory buildConfig() throws SettingsValidationException {
        // Values are read and checked now, not when the factory is invoked later, so later edits
        // to the fields do not change an already built factory; a check failure leaves buildConfig
        // with SettingsValidationException instead of a factory.
        URI apiUrl = requireUri(apiUrlField);
        String model = requireString(modelField);

        ConsentStore settings = new ConsentStore(
                "ollama",
                LlmProvider.OLLAMA,
                apiUrl,
                null, null, null,
                model,
                null, Map.of()
        );

        // Every context yields a configuration that shares this one settings object; the context
        // itself is ignored.
        return context -> new AiConfiguration(settings, null, false);
    }
}
