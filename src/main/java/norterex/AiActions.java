/*
 * Decides when the AI setup wizard has to be opened for a repository and adds menu commands to
 * reconfigure AI or edit its config file. needsGeneration feeds generateIfNeeded, which opens
 * AiSetupWizard with the four collaborator fields. ReconfigureAction and EditConfigAction also
 * read those package-visible fields directly. findAiConfigFile searches the repository's config
 * chain for the include file that the edit command opens.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utilities for handling AI settings.
 */
class AiActions {

    @NotNull
    final AppContext context;
    @NotNull
    final ClientEnvironmentFactory store;
    @NotNull
    final Consumer reporter;
    @NotNull
    final UiContext dialogs;

    public AiActions(@NotNull AppContext context, @NotNull ClientEnvironmentFactory store, @NotNull Consumer reporter, @NotNull UiContext dialogs) {
        this.context = context;
        this.store = store;
        this.reporter = reporter;
        this.dialogs = dialogs;
    }

    /**
     * True only when AI isn't disabled in the settings and the config's availability is missing;
     * generated or any other availability gives false.
     */
    public boolean needsGeneration(@NotNull AiConfig aiConfig) {
        if (this.context.getAiSettings().isDisabled()) {
            return false;
        } else {
            return aiConfig.getAvailability() == AiAvailability.missing;
        }
    }

    /**
     * A null config counts as a placeholder, as do missing and generated availability; any other
     * availability means a real configuration.
     */
    public boolean isPlaceholder(@Nullable AiConfig aiConfig) {
        if (aiConfig == null) {
            return true;
        } else {
            AiAvailability availability = aiConfig.getAvailability();
            return availability == AiAvailability.missing || availability == AiAvailability.generated;
        }
    }

    /**
     * Returns false for a null model or when no generation is needed, otherwise true. onComplete
     * runs only from the wizard listener, which ignores the option it receives.
     */
    public boolean generateIfNeeded(@Nullable Model repositoryModel, @NotNull AiConfig aiConfig, @NotNull Runnable onComplete) {
        if (repositoryModel == null) {
            return false;
        } else if (!this.needsGeneration(aiConfig)) {
            return false;
        } else if (this.context.getAiSettings().isDisabled()) {
            return true;
        }

        new AiSetupWizard(repositoryModel, aiConfig, this.context, this.store, this.reporter, this.dialogs)
                .open((WizardListener) option -> onComplete.run());
        return true;
    }

    public void addConfigActions(@Nullable Model repositoryModel, @NotNull AiConfig aiConfig, @NotNull MenuBuilder menuBuilder, @NotNull Runnable onComplete) {
        if (repositoryModel == null) {
            return;
        }

        // Reconfigure is offered for any non-null model; the edit command is added only when an AI
        // include file is found.
        menuBuilder.add(new ReconfigureAction(this, Translations.translate("Reconfigure"), repositoryModel, aiConfig, onComplete));

        Path configPath = AiActions.findAiConfigFile(repositoryModel.getRepositoryConfig());
        if (configPath != null) {
            menuBuilder.add(new EditConfigAction(this, Translations.translate("Edit Config File"), configPath, repositoryModel, onComplete));
        }
    }

    /**
     * Walks from the given config up through its parents, reading git-style include.path values at
     * each level. The first value ending in "norterex-ai" is resolved against the directory of the
     * file declaring it, e.g. "ai/norterex-ai" in /repo/.git/config gives
     * /repo/.git/ai/norterex-ai. Returns null when no level has such an include.
     */
    @Nullable
    private static Path findAiConfigFile(@Nullable Config config) {
        while (config != null) {
            for (String ref : config.withScope((ConfigScope) null).getAll("include", null, "path", ConfigSyntax.git)) {
                if (ref.endsWith("norterex-ai")) {
                    /* include paths are resolved relative to the containing file */
                    Path parent = Assertions.notNull(config.getFilePath()).getParent();
                    return parent.resolve(ref);
                }
            }

            config = config.getParent();
        }

        return null;
    }
}
