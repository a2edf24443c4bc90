/*
 * Menu command that opens the AI include file in a file editor as a task on the application
 * executor. Each saved file is checked by opening it as an EditableConfig on top of the
 * repository's effective config and loading it as an AiConfig. Parse failures come back to the
 * editor as an IOException. onComplete is handed to the edit request.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

class EditConfigAction extends Command {

    final Path file;
    final Model config;
    final Runnable onComplete;
    final AiActions aiActions;

    EditConfigAction(AiActions aiActions, String caption, Path file, Model config, Runnable onComplete) {
        super(caption);
        this.aiActions = aiActions;
        this.file = file;
        this.config = config;
        this.onComplete = onComplete;
    }

    @Override
    protected void perform() {
        // The editor is opened from the context's executor instead of the thread calling perform.
        this.aiActions.context.getExecutor().execute(() -> {
            try {
                new FileEditor(this.aiActions.dialogs)
                        .edit(FileEditRequest.create(this.file, ParentRef.GitConfig, this.aiActions.context.getEnvironment(), path -> {
                            // The saved path is parsed against the current effective config, so
                            // includes and inherited values resolve the same way as at runtime.
                            try {
                                EffectiveConfig effectiveConfig = config.getConfigRoot();
                                EditableConfig editConfig = EditableConfig.open(path, effectiveConfig);
                                editConfig.ensureLoaded();
                                AiConfig.load(editConfig, effectiveConfig);
                            } catch (ConfigException e) {
                                // A ConfigException becomes an IOException carrying the parser's
                                // message, the type this validator callback throws.
                                throw new IOException("Failed to parse configuration:\n\n" + e.getMessage());
                            }
                        }, this.onComplete));
            } catch (GitException e) {
                // If opening the editor fails with a GitException, an error dialog names the file
                // and shows the details.
                Dialogs.showError("sgAiSetupEditConfigFailed", "Edit Config File", "AI configuration could not be loaded.", "Configuration file '"+this.file+"' could not be loaded. Error details:\n\n" + e.getMessage(), false, this.aiActions.dialogs, new ArgumentItem[0]);
            }
        });
    }
}
