/*
 * Base for provider settings panels: the constructor creates the panel's composite under the
 * parent, and rebuildPanel has the subclass fill it through buildPanel. buildConfig turns the
 * entered values into a configuration, with requireString and requireUri rejecting missing or
 * malformed fields through a SettingsValidationException that names the field's editor and label.
 */
package norterex;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A panel to select the provider and enter model and provider specific settings.
 */
abstract class AbstractProviderPanel {

    @NotNull
    final String name;
    @Nullable
    final LlmProvider type;
    @NotNull
    final Composite panel;
    @NotNull
    private final ButtonArgs builder;

    protected AbstractProviderPanel(@NotNull String name, @Nullable LlmProvider type, @NotNull PanelContainer parent, @NotNull ButtonArgs buttons) {
        this.name = name;
        this.type = type;
        this.panel = CompositeFactory.createComposite(parent);
        this.builder = buttons;
    }

    protected final void rebuildPanel() {
        // Each rebuild gets arguments derived from the ButtonArgs given to the constructor rather
        // than that object itself.
        ButtonArgs arguments = this.builder.derive();
        this.buildPanel(this.panel, arguments);
    }

    public abstract void setEnabled(boolean enabled);

    protected abstract void buildPanel(@NotNull Composite parent, @NotNull ButtonArgs buttons );

    /**
     * Refreshes the panel content.
     */
    public abstract void refresh();

    @NotNull
    public abstract ConfigurationFactory buildConfig() throws SettingsValidationException;

    /**
     * Only a null value counts as missing and gives "<label> missing."; any other value is
     * returned as it is.
     */
    protected final String requireString(@NotNull LabeledField editor) throws SettingsValidationException {
        String string = editor.getValue();
        if (string == null) {
            throw new SettingsValidationException(editor, null, editor.getLabel() + " missing.");
        }
        return string;
    }

    protected final URI requireUri(@NotNull LabeledField urlEditor) throws SettingsValidationException {
        String base = urlEditor.getValue();
        if (base == null) {
            throw new SettingsValidationException(urlEditor, null, urlEditor.getLabel() + " missing.");
        }
        try {
            if (!base.endsWith("/")) {
                base += "/";
            }
            URI uri = new URI(base);
            // A value without a scheme, such as "host/api", parses but is not absolute.
            if (!uri.isAbsolute()) {
                throw new SettingsValidationException(urlEditor, null, urlEditor.getLabel() + " is not absolute.");
            }
            return uri;
        } catch (SettingsValidationException | URISyntaxException e) {
            throw new SettingsValidationException(urlEditor, null, urlEditor.getLabel() + " is invalid.");
        }
    }
}
