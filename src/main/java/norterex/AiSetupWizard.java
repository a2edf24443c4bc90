package norterex;

import com.miratra.norterex.AppContext;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * sgAiSetup
 */
final class AiSetupWizard extends AbstractWizard {
    @NotNull
    final Model client;
    private final ProgressRunner progressMonitor;
    @NotNull
    private final AiConfig configState;
    @NotNull
    private final AppContext appContext;
    @NotNull
    private final ClientEnvironmentFactory environmentFactory;
    @NotNull
    private final Consumer onApplied;
    private AiSetupPage generalPage;
    private CommitRewordingPage commitPage;
    private StashMessagePage stashPage;
    private CommitExplainPage explainPage;
    @Nullable
    private AiConfiguration selectedConfig;
    private boolean generateMessages;
    private boolean stashEnabled;
    private boolean explainEnabled;
    private boolean annotationsEnabled;
    private boolean setupSkipped;

    /**
     * Deletes the generated `.norterex-ai` file beside the given config file and drops its
     * `include.path` entry. A file that is not marked as generated is left alone and the call
     * throws, so its include entry stays too.
     */
    public static void deleteGeneratedConfig(@NotNull StoredConfig config, @NotNull ConfigContext configReader) throws GitException {
        String aiFile = ".norterex-ai";
        // The AI file is always resolved as a sibling of the config file, matching the bare file
        // name stored under `include.path`.
        Path path = Assertions.notNull(Assertions.notNull(config.getFile()).getParent()).resolve(aiFile);
        try {
            if (Files.isRegularFile(path)) {
                AiConfig aiConfig = AiConfig.load(config, configReader);
                if (aiConfig.getAvailability() != AiAvailability.generated) {
                    throw new GitException("The config file at '" + path + "' doesn't seem to be auto-generated and can't be deleted.");
                }
                Files.delete(path);
            }
        } catch (IOException ex) {
            throw new GitException(ex);
        }
        Config outConfig = config.read((ConfigScope) null);
        // `Arrays.asList` gives a fixed-size list whose `remove` would throw, so the values are
        // copied into an `ArrayList` first.
        List<String> serviceConfigs = new ArrayList<>(Arrays.asList(outConfig.getAll("include", null, "path", ConfigSyntax.git)));
        // Only the first matching entry is removed. The config is saved only if an entry was
        // actually found, which also happens when the file itself was already gone.
        if (serviceConfigs.remove(aiFile)) {
            config.setAll("include", null, "path", serviceConfigs);
            config.save();
        }
    }

    public AiSetupWizard(@NotNull Model client, @NotNull AiConfig configState, @NotNull AppContext appContext, @NotNull ClientEnvironmentFactory environmentFactory, @NotNull Consumer onApplied, @NotNull UiContext context) {
        super(2160, "sgAiSetup", context);
        this.client = client;
        this.configState = configState;
        this.appContext = appContext;
        this.progressMonitor = new ProgressRunner(this, false, false, appContext.getTaskRunner());
        this.environmentFactory = environmentFactory;
        this.onApplied = onApplied;
        setTitle("AI Setup");
    }

    @Override
    protected void createPages() {
        AiPreferences prefs = appContext.getAiPreferences();
        // With no AI config at all, every feature page starts checked. Otherwise each page
        // reflects the current preference or annotation.
        boolean readEnabled = configState.getAvailability() == AiAvailability.missing;
        // The ids match those written by `writeExplainSettings`, so either annotation counts as
        // explain being on.
        boolean enabledExplain = configState.getAnnotations().stream().anyMatch(annotation ->
                annotation.getId().equals("explain-commit") || annotation.getId().equals("explain-diff"));
        generalPage = new AiSetupPage(this, client, configState, appContext, progressMonitor);
        commitPage = new CommitRewordingPage(this, readEnabled || prefs.isCommitMessageRewording());
        stashPage = new StashMessagePage(this, readEnabled || prefs.isStashRewording());
        explainPage = new CommitExplainPage(this, readEnabled || enabledExplain);
    }

    @Override
    protected void initShell(@NotNull Shell shell) {
        super.initShell(shell);
        progressMonitor.attach();
    }

    @Override
    protected void handleButton(int funcIndex) {
        // -1 is the exit request. With a service already chosen, the user is asked first: 8
        // applies, 4 exits, and any other result (Back to Setup) keeps the wizard open. Every
        // other button applies directly.
        if (funcIndex == -1) {
            if (selectedConfig != null) {
                ExitEarlyDialog dlg = new ExitEarlyDialog(getUiContext());
                dlg.open((ResultHandler) i -> {
                    if (i == 8) {
                        applyConfiguration(client, createConfig());
                    } else if (i == 4) {
                        super.handleButton(funcIndex);
                    }
                });
            } else {
                super.handleButton(funcIndex);
            }
        } else {
            applyConfiguration(client, createConfig());
        }
    }

    /**
     * Without an agent, all pages including the general one are disabled, and `createConfig`
     * returns null from then on.
     */
    public void setPagesEnabled(boolean agentSelected, boolean enabled) {
        this.setupSkipped = !agentSelected;
        this.annotationsEnabled = enabled;
        setPageEnabled(generalPage, agentSelected);
        setPageEnabled(commitPage, agentSelected);
        setPageEnabled(stashPage, agentSelected);
        setPageEnabled(explainPage, agentSelected);
    }

    public void setGenerateMessages(boolean generateMessages) {
        this.generateMessages = generateMessages;
    }

    public void setStashEnabled(boolean stashSwitch) {
        this.stashEnabled = stashSwitch;
    }

    public void setExplainEnabled(boolean explainSwitch) {
        this.explainEnabled = explainSwitch;
    }

    public void setSelectedConfig(@Nullable AiConfiguration selectedService) {
        this.selectedConfig = selectedService;
    }

    /**
     * Returns null when no service is selected or setup was skipped. `applyConfiguration` then
     * writes nothing.
     */
    @Nullable
    final SetupChoices createConfig() {
        if (selectedConfig != null && !setupSkipped) {
            return new SetupChoices(selectedConfig, generateMessages, stashEnabled, explainEnabled, annotationsEnabled);
        }
        return null;
    }

    private void applyConfiguration(@NotNull Model model, @Nullable SetupChoices generationConfig) {
        // A null config writes no files. Skipping the setup still disables AI in the preferences
        // and notifies `onApplied`. Otherwise the wizard just closes.
        if (generationConfig == null) {
            if (setupSkipped) {
                appContext.getAiPreferences().setDisabled(true);
                onApplied.accept(model);
            }
            super.handleButton(2);
            return;
        }
        // Runs in the background and returns the callback to run afterwards. On success the wizard
        // closes only after the confirmation dialog. On failure the error is shown and the wizard
        // stays open for another try.
        progressMonitor.run(
                "Applying configuration",
                null,
                (monitor, logger) -> {
                    try {
                        // The repository is closed before the callback runs, so the callback only
                        // uses the two paths captured in `apiPair`.
                        try (GitRepository repository = environmentFactory.createClientEnvironment(model)) {
                            final ApiPair apiPair = writeConfiguration(generationConfig, repository);
                            return ctx -> {
                                UiThread.runAsync(() -> {
                                    LicenseDialog dlg = LicenseDialog.create(
                                            "sgAiSetupConfigurationSuccess",
                                            "AI Setup",
                                            "The AI integration has been configured successfully.",
                                            "The configuration has been saved to '" + apiPair.first + "', which is included by '" + apiPair.second + "'.\n\n" +
                                                    "You can now start generating commit messages by clicking the AI button again.\n\n" +
                                                    "Additional configuration options are available and can be tweaked directly in the configuration file. For details, refer to the [https://docs.example/NorteRex/Latest/Manual/Integrations/AI documentation].",
                                            false,
                                            ctx);
                                    dlg.setOptions(new DialogOptions(false, false, false), Callbacks.NOOP);
                                    dlg.open((ResultHandler) i -> {
                                        onApplied.accept(model);
                                        super.handleButton(2);
                                    });
                                });
                            };
                        }
                    } catch (GitException | RequestCancelledException ex) {
                        return ctx -> Dialogs.showError(
                                "sgAiSetupConfigurationFailed",
                                "AI Setup",
                                "Applying AI configuration has failed.",
                                ex.getMessage(),
                                false,
                                ctx);
                    }
                },
                false);
    }

    @NotNull
    private ApiPair writeConfiguration(@NotNull SetupChoices generationConfig, @NotNull GitRepository repository) throws RequestCancelledException, GitException {
        GitConfigLocations configReader = repository.openHandle().getConfigReader();
        StoredConfig outConfig;
        String fileName;
        // Global setup writes `.norterex-ai` beside the default config. Repository setup writes
        // `norterex-ai` beside the repository config.
        if (generationConfig.isGlobal()) {
            outConfig = ConfigFile.loadDefault(configReader);
            fileName = ".norterex-ai";
        } else {
            outConfig = repository.openHandle().getRepositoryConfig();
            fileName = "norterex-ai";
        }
        // Checked before any file is touched, so a missing password store aborts with nothing
        // written.
        if (appContext.getPasswordStores().getStore(PasswordStoreScope.of(getUiContext())) == null) {
            throw new RequestCancelledException();
        }
        Path path = Assertions.notNull(Assertions.notNull(outConfig.getFile()).getParent()).resolve(fileName);
        runWithBackup(path, () -> {
            AiConfiguration selectedAgent = generationConfig.getSelection();
            ConsentStore llm = selectedAgent.getPrimary();

            // Write main LLM configuration
            StoredConfig llmConfig = StoredConfig.load(path, configReader);
            var defaultService = llm.getProvider().getDefaultModel();
            // A model equal to the provider default is stored as `${generic}` instead of its
            // concrete name. For example, choosing the default model writes `model = ${generic}`.
            writeLlmSettings(llm, defaultService, "${generic}", llmConfig);

            // Write reasoning LLM configuration if set
            ConsentStore explainConsentStore = selectedAgent.getReasoning();
            if (explainConsentStore != null) {
                var explainService = explainConsentStore.getProvider().getReasoningModel();
                writeLlmSettings(explainConsentStore, explainService, "${reasoning}", llmConfig);
            }

            // Write commit message generator configuration
            writeCommitMessageSettings(llmConfig, llm);

            // Write explain configuration if set
            if (generationConfig.explainCommits) {
                // Explain uses the reasoning LLM when one is configured, otherwise the primary
                // one.
                ConsentStore consentStore = explainConsentStore != null ? explainConsentStore : llm;
                writeExplainSettings(llmConfig, consentStore);
            }
        });
        // The include entry is added only after the AI file was written. A failure inside
        // `runWithBackup` therefore leaves the main config unchanged. `contains` keeps reruns from
        // adding duplicates.
        Config outConfig2 = outConfig.read((ConfigScope) null);
        List<String> serviceConfigs = new ArrayList<>(Arrays.asList(outConfig2.getAll("include", null, "path", ConfigSyntax.git)));
        if (!serviceConfigs.contains(fileName)) {
            serviceConfigs.add(fileName);
            outConfig.setAll("include", null, "path", serviceConfigs);
            outConfig.save();
        }
        // Preferences change only after all files are written. Explain has no preference;
        // `createPages` derives it from the annotations.
        AiPreferences preferences = appContext.getAiPreferences();
        preferences.setStashRewording(generationConfig.stashMessages);
        preferences.setCommitMessageRewording(generationConfig.commitMessages);
        preferences.setPreferGlobalConfiguration(generationConfig.preferGlobal);
        // first is the written AI file and second is the config that includes it, as shown in the
        // success message.
        return new ApiPair(path, outConfig.getFile());
    }

    private static void writeLlmSettings(@NotNull ConsentStore consentStore, @Nullable String defaultService, @NotNull String genericModel, @NotNull StoredConfig outConfig) {
        String service = consentStore.getModel();
        if (service.equals(defaultService)) {
            service = genericModel;
        }
        String aiName = consentStore.getName();
        outConfig.set("norterex-ai-llm", aiName, "type", consentStore.getProvider().getId());
        outConfig.set("norterex-ai-llm", aiName, "model", service);
        outConfig.set("norterex-ai-llm", aiName, "url", consentStore.getUrl().toString());
        outConfig.setValueOrDefault("norterex-ai-llm", aiName, "urlQueryParams", consentStore.getUrlQueryParams());
    }

    /**
     * Sets up the `generate` subsection, then saves the whole file. The 32768 limit is a quarter
     * of the 131072 used for annotations.
     */
    private static void writeCommitMessageSettings(StoredConfig outConfig, ConsentStore consentStore) throws ConfigFileException {
        String v = "generate";
        outConfig.set("norterex-ai-commit-message", v, "llm", consentStore.getName());
        outConfig.set("norterex-ai-commit-message", v, "maxDiffSize", String.valueOf(32768));
        outConfig.save();
    }

    private static void writeExplainSettings(StoredConfig outConfig, ConsentStore consentStore) throws GitException {
        // The prompt file sits beside the AI config and gets its own backup. Both annotations
        // below name it as their `promptTemplate`.
        Path path = Assertions.notNull(Assertions.notNull(outConfig.getFile()).getParent()).resolve(".norterex-ai-explain-commits");
        runWithBackup(path, () -> {
            try {
                // `Files.writeString` creates or truncates the file and writes UTF-8, so any
                // previous prompt is replaced entirely.
                Files.writeString(
                        path,
                        "Act as a code reviewer for other developers. Explain the Git commit diff.\n\n" +
                                "Output in markdown with this exact structure and always include all headers:\n\n" +
                                "### Overview\n" +
                                "- Give a high-level overview of the change in up to three sentences, focusing on scope (modules/components touched), not intent.\n" +
                                "- If intent is unclear, add: \"Intent is not evident from the diff.\"\n\n" +
                                "### What changed\n" +
                                "- One bullet per file. Use file paths and function/method names in `backticks`. Explicitly note adds/removes/renames/moves (old -> new).\n" +
                                "- If more than 10 files, group by module or directory and summarize.\n\n" +
                                "### Impact\n" +
                                "_Start this section with the exact line:_  \n" +
                                "_The following points are inferred from the diff and may be incomplete._\n" +
                                "- Classify each change as one of: bug fix, feature, refactor, performance, security, docs, test.\n" +
                                "- Flag breaking or public API changes, migrations, configuration changes, or new external dependencies.\n" +
                                "- Append \" (inferred)\" to any item that is not directly demonstrated by the diff/tests.\n\n" +
                                "### Risks & follow-ups\n" +
                                "_Start this section with the exact line:_  \n" +
                                "_This section is brainstorming based on the diff and may include uncertainties._\n" +
                                "- Potential regressions, edge cases, and test gaps. Suggest concise follow-ups.\n" +
                                "- Append \" (inferred)\" to uncertain items.\n\n" +
                                "Rules:\n" +
                                "- Prefer the diff over the commit message if they conflict. If unclear, write \"Unclear from diff\".\n" +
                                "- Keep it concise: 150-250 words for up to 10 files. If more than 10 files, group by module and keep under 400 words.\n" +
                                "- Do not paste large code blocks; quote only short identifiers.\n" +
                                "- If the diff is very large or includes binary files, provide a high-level summary and call out the highest-churn areas instead of enumerating every file.\n" +
                                "- Do not restate the commit message verbatim; use it only to confirm or contrast with the diff.\n\n" +
                                "Commit message:\n\n" +
                                PromptTemplate.placeholder("commitMessage") +
                                "\n\n" +
                                "Diff:\n\n" +
                                PromptTemplate.placeholder("gitDiff")
                );
            } catch (IOException ex) {
                throw new GitException(ex);
            }
        });

        // Both annotations share one prompt. They differ only in id, title, notes ref and diff
        // mode: per commit versus a pair.
        writeAnnotation("explain-commit", consentStore, AnnotationMode.INTERACTIVE, AnnotationDiffMode.PER_COMMIT, "Explain Commit", "Explain", "norterex/ai/explain-commits", ".norterex-ai-explain-commits", outConfig);
        writeAnnotation("explain-diff", consentStore, AnnotationMode.INTERACTIVE, AnnotationDiffMode.PAIR, "Explain Diff", "Explain", "norterex/ai/explain-diff", ".norterex-ai-explain-commits", outConfig);
        outConfig.save();
    }

    // Keeps a copy of an existing file as backup unless its content stays unchanged.
    private static void runWithBackup(@NotNull Path path, @NotNull ThrowingRunnable runnable) throws GitException {
        try {
            Path tempFile = null;
            // Without an existing file no backup is made. If the runnable throws, any backup is
            // kept, since the delete below is never reached.
            if (Files.isRegularFile(path)) {
                // `createTempFile` already creates an empty file, so the copy needs
                // `REPLACE_EXISTING`. With an empty suffix the backup is named like
                // `<name>.<random>` in the same directory.
                tempFile = Files.createTempFile(path.getParent(), path.getFileName().toString() + ".", "");
                Files.copy(path, tempFile, StandardCopyOption.REPLACE_EXISTING);
            }
            runnable.run();
            // Compared byte by byte, so rewriting identical content leaves no backup behind.
            if (tempFile != null && Arrays.equals(Files.readAllBytes(path), Files.readAllBytes(tempFile))) {
                Files.delete(tempFile);
            }
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    private static void writeAnnotation(String k, ConsentStore consentStore, AnnotationMode annotationMode, AnnotationDiffMode diffMode, String annotationTitle, String notesTitle, String notesRef, String promptTemplate, StoredConfig outConfig) {
        outConfig.set("norterex-ai-commit-annotation", k, "llm", consentStore.getName());
        outConfig.set("norterex-ai-commit-annotation", k, "maxDiffSize", String.valueOf(131072));
        outConfig.set("norterex-ai-commit-annotation", k, "mode", annotationMode.getValue());
        outConfig.set("norterex-ai-commit-annotation", k, "diff", diffMode.getValue());
        outConfig.set("norterex-ai-commit-annotation", k, "title", annotationTitle);
        outConfig.set("norterex-ai-commit-annotation", k, "notesTitle", notesTitle);
        outConfig.set("norterex-ai-commit-annotation", k, "notesRef", notesRef);
        outConfig.set("norterex-ai-commit-annotation", k, "promptTemplate", promptTemplate);
    }
}
