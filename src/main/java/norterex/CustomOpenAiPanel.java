/*
 * Setup panel for a user-supplied OpenAI-compatible endpoint, with fields for the API URL, the
 * model and an optional URL query. buildPanel creates and lays out the fields, so setEnabled,
 * refresh and buildConfig need it to have run first. buildConfig validates the input and returns a
 * factory for a configuration with a single store.
 */
package norterex;

import java.net.URI;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class CustomOpenAiPanel extends AbstractProviderPanel {
    private LabeledField urlField;
    private LabeledField modelField;
    private LabeledField queryField;

    public CustomOpenAiPanel(final @NotNull PanelContainer container, final @NotNull ButtonArgs args) {
        super("Custom (OpenAI compatible)", null, container, args);
        rebuildPanel();
    }

    @Override
    protected void buildPanel(final @NotNull Composite panel, final @NotNull ButtonArgs args) {
        // The fields are assigned here, not in the constructor, and stay null until this method
        // runs.
        urlField = new LabeledField("API URL", false, panel);
        modelField = new LabeledField("Model", false, panel);
        queryField = new LabeledField("URL Query", false, panel);

        final GridBuilder gridBuilder = GridBuilder.create(panel);
        gridBuilder.beginGrid();
        gridBuilder.useFillLayout();
        gridBuilder.setSpacing();

        gridBuilder.addField(
                urlField,
                gridBuilder.currentParent(),
                0
        );

        gridBuilder.nextRow();
        gridBuilder.addField(
                modelField,
                gridBuilder.currentParent(),
                0
        );

        gridBuilder.addRowGap();
        gridBuilder.addLabel(
                "Optional parameters",
                gridBuilder.currentParent(),
                0,
                1,
                3,
                UiThread.fonts().italic()
        );

        gridBuilder.nextRow();
        gridBuilder.addField(
                queryField,
                gridBuilder.currentParent(),
                0
        );

        // Applies the shared button arguments to each field after layout.
        urlField.apply(args);
        modelField.apply(args);
        queryField.apply(args);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        urlField.setEnabled(enabled);
        modelField.setEnabled(enabled);
        queryField.setEnabled(enabled);
    }

    @Override
    public void refresh() {
        // Only the URL field is reset; the model and query fields keep their text.
        urlField.reset();
    }

    @Override
    public @NotNull ConfigurationFactory buildConfig() throws SettingsValidationException {
        // The URL and model are required and are checked through requireUri and requireString. The
        // query is taken as typed, even when blank.
        final URI base = requireUri(urlField);
        final String model = requireString(modelField);
        final String query = queryField.getText();

        // One store under the key 'custom' with the OPENAI provider, so connections come from that
        // provider's factory.
        final ConsentStore store = new ConsentStore(
                "custom",
                LlmProvider.OPENAI,
                base,
                query,
                null,
                null,
                model,
                null,
                Map.of()
        );
        //noinspection NullableProblems
        return (UiContext state) -> new AiConfiguration(
                store,
                null,
                true
        );
    }
}
