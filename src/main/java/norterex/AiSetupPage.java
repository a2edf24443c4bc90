/*
 * First page of AiSetupWizard: the user enables AI (optionally for this repository only) or
 * disables it globally, and picks an LLM provider whose settings panel is shown below.
 * createControl builds the controls, preselects a provider, and wires listeners that switch the
 * wizard's other pages and this page's enabled state. verify hands the enable flags to the wizard,
 * has the selected panel build a ConfigurationFactory, and runs a ConnectionTestTask through the
 * ProgressRunner. onDispose clears the wizard's selected configuration.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class AiSetupPage extends WizardPage {
    static final Logger LOG = LoggerFactory.getLogger("norterex.ai.setup");

    @NotNull
    private final Model model;
    @NotNull
    private final AiConfig aiConfig;
    @NotNull
    private final AppContext context;
    @NotNull
    private final ProgressRunner progress;

    /**
     * The enable and global-disable radio buttons are both created in the same ButtonGroup.
     */
    private RadioButton enableCheck;
    private CheckBox repoOnlyCheck;
    private RadioButton globalDisableCheck;

    /**
     * Holds the AbstractProviderPanel items; its selection decides which panel the container shows
     * and which one verify builds from.
     */
    private LabelColumnBase providerSelector;

    /**
     * The container showing the selected provider panel.
     */
    private PanelContainer providerPanel;

    public AiSetupPage(@NotNull AiSetupWizard wizard, @NotNull Model model, @NotNull AiConfig aiConfig, @NotNull AppContext context, @NotNull ProgressRunner progress) {
        super("Welcome", wizard);

        this.model = model;
        this.aiConfig = aiConfig;
        this.context = context;
        this.progress = progress;
    }

    @Override
    public String getDescription() {
        return "NorteRex offers AI-powered features to enhance productivity, simplify workflows, and assist you with your repositories.";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite panel = CompositeFactory.createComposite(parent);

        /* create controls */
        ButtonGroup llmGroup = new ButtonGroup();
        this.enableCheck = new RadioButton("Enable AI integration", llmGroup, panel);

        this.repoOnlyCheck = new CheckBox("Only for current repository", panel);
        this.globalDisableCheck = new RadioButton("Disable AI integration globally", llmGroup, panel);

        // The repository-only box starts checked whenever AI isn't globally enabled.
        this.repoOnlyCheck.setSelected(!this.context.getAiSettings().isGloballyEnabled());

        // Every check control and every provider panel registers with this ButtonArgs before
        // finish() is called once all panels exist.
        ButtonArgs buttons = ButtonArgs.create();
        this.enableCheck.addTo(buttons);
        this.repoOnlyCheck.addTo(buttons);
        this.globalDisableCheck.addTo(buttons);

        this.providerSelector = new LlmSelector(this, null, panel);

        /* OpenAI is the default selection */
        List<AbstractProviderPanel> children = new ArrayList<>();
        this.providerPanel = new PanelContainer(panel);
        // OpenAI is created first so it can serve as the fallback selection, but it is appended
        // after Mistral and Ollama, so list order differs from the default choice.
        ProviderPanel openai = new ProviderPanel(LlmProvider.OPENAI, this.providerPanel, buttons);
        AbstractProviderPanel selected = openai;
        children.add(new ProviderPanel(LlmProvider.ANTHROPIC, this.providerPanel, buttons));
        /* if available, GitHub becomes the default selection */
        if (ApiKeyProvider.findTokenNode(this.context) != null) {
            GitHubProvider githubPanel = new GitHubProvider(this.providerPanel, buttons);
            children.add(githubPanel);
            selected = githubPanel;
        }
        children.add(new ProviderPanel(LlmProvider.MISTRAL, this.providerPanel, buttons));
        children.add(new OllamaProvider(this.providerPanel, buttons));
        children.add(openai);
        children.add(new CustomOpenAiPanel(this.providerPanel, buttons));

        // Collects the distinct providers of the existing LLM entries. Only when exactly one
        // provider is configured does its panel replace the default; e.g. two OpenAI entries
        // select OpenAI, while OpenAI plus Anthropic keeps the GitHub or OpenAI default.
        Set<LlmProvider> providers = new HashSet<>();
        for (ConsentStore llm : this.aiConfig.getLlms()) {
            providers.add(llm.getProvider());
        }
        LlmProvider provider = providers.size() == 1 ? providers.iterator().next() : null;
        if (provider != null) {
            for (AbstractProviderPanel child : children) {
                // There is no break, so if several panels share the type, the last one in the list
                // wins.
                if (child.type == provider) {
                    selected = child;
                }
            }
        }

        buttons.finish();

        this.providerSelector.setItems(children);
        this.providerSelector.select(selected);

        /* listener */
        this.globalDisableCheck.addSelectionListener(e -> ((AiSetupWizard) this.getWizard()).setPagesEnabled(!this.globalDisableCheck.isSelected(), true));

        /* changes of most elements update the enabled state */
        EditorChanges.listen(this.enableCheck, EditorChanges.of(this.repoOnlyCheck), new SetupChangeListener(this));

        /* update provider settings */
        this.updateProviderPanel();
        // Together with the panel update just before it, this applies the initial radio and
        // provider selection to the selector and the panels.
        this.updateEnabledState();
        // Changing the provider swaps which panel the container shows.
        this.providerSelector.addSelectionListener(e -> this.updateProviderPanel());

        /* layout */
        GridBuilder layout = GridBuilder.create(panel);
        // The narrow first column indents the provider controls and hints placed in column 1; the
        // enable row and the disable radio span both columns.
        layout.addNarrowColumn();
        layout.addWideColumn();

        /* enable */
        layout.addSpanning(RowBuilder.create(Alignment.BEGIN, panel)
                .add(this.enableCheck.getControl())
                .addSpace()
                .add(this.repoOnlyCheck.getControl())
                .build(), layout.addRow(), 0, 1, 2);

        /* provider selection */
        layout.addGap();
        String description = "Select your AI provider. This is the service NorteRex will use to generate AI-powered content.";
        Control label = WrappingLabel.create(description, UiThread.getInstance().getHintColor(), panel);
        layout.add(label, layout.addRow(), 1);
        layout.addGap();
        layout.add(this.providerSelector.getControl(), layout.addRow(), 1);
        layout.addGap();
        // Only the provider panel's row grows, so it takes any extra vertical space.
        layout.add(this.providerPanel, layout.addGrowingRow(), 1);

        /* disable */
        layout.addLargeGap();
        layout.addSpanning(this.globalDisableCheck, layout.addRow(), 0, 1, 2);
        layout.addGap();
        String description2 = "NorteRex won't ask about AI features again.";
        Control label2 = WrappingLabel.create(description2, UiThread.getInstance().getHintColor(), panel);
        layout.add(label2, layout.addRow(), 1);

        return panel;
    }

    @Override
    public void onDispose() {
        super.onDispose();

        // Disposing the page drops any configuration the wizard had selected from it.
        AiSetupWizard wizard = (AiSetupWizard) this.getWizard();
        wizard.setSelectedConfig((AiConfiguration) null);
    }

    @Override
    public void onShow() {
        // The refresh is deferred with asyncExec, with the provider container passed as the
        // widget, rather than run inside onShow.
        super.onShow();

        /* refresh the selected provider panel asynchronously */
        UiThread.asyncExec(() -> {
            ((AbstractProviderPanel) this.providerSelector.getSelection()).refresh();
        }, this.providerPanel);
    }

    @Override
    public void verify() {
        AiSetupWizard wizard = (AiSetupWizard) this.getWizard();
        // The flags reach the wizard before validation, so they apply even when the provider
        // settings turn out to be invalid.
        wizard.setPagesEnabled(!this.globalDisableCheck.isSelected(), !this.repoOnlyCheck.isSelected());

        /* read and validate content */
        ConfigurationFactory factory;
        try {
            AbstractProviderPanel selected = (AbstractProviderPanel) this.providerSelector.getSelection();

            // On a SettingsValidationException the offending editor gets focus and a warning is
            // shown, and verify returns without testing connectivity.
            factory = selected.buildConfig();
        } catch (SettingsValidationException e) {
            Editor editor = Assertions.notNull((Editor) e.getEditor());
            editor.setFocus();
            Dialogs.showWarning("sgAiSetupLlmConfigurationInvalid", "AI Setup", "Configuration is invalid.", e.getMessage(), false, ((AiSetupWizard) this.getWizard()).getUiContext(), new ArgumentItem[0]);
            return;
        }

        // The built factory is tested under the progress runner; what happens with the result is
        // up to ConnectionTestTask.
        ConnectionTestTask attempt = new ConnectionTestTask(factory, (AiSetupWizard) this.getWizard(), this.model, this.context);
        this.progress.run("Please wait", Translations.translate("Verifying connectivity"), attempt);
    }

    private void updateProviderPanel() {
        AbstractProviderPanel selected = (AbstractProviderPanel) this.providerSelector.getSelection();
        this.providerPanel.showPanel(selected.panel);
    }

    /**
     * The selector and every provider panel follow the enable radio, so choosing the
     * global-disable radio greys them all out.
     */
    final void updateEnabledState() {
        boolean enabled = this.enableCheck.isSelected();

        this.providerSelector.setEnabled(enabled);
        for (AbstractProviderPanel child : (List<AbstractProviderPanel>) this.providerSelector.getItems()) {
            child.setEnabled(enabled);
        }
    }
}
