/*
 * Runs one configured commit annotation as a command whose title comes from the annotation config.
 * When the command fires, the config is first validated against the owner's scope, and only a
 * valid config starts the background run.
 */
package norterex;

import java.util.List;

/**
 * Runs one configured commit annotation for the selected commits.
 */
class AnnotationJob extends Command {
    final CommitAnnotator owner;
    final AnnotationConfig config;
    final List commits;
    final ApiKeyProvider apiKeyProvider;
    final ComposeSource ref;

    AnnotationJob(CommitAnnotator owner, String label, AnnotationConfig config, boolean interactive, List commits, boolean single,
                  ApiKeyProvider apiKeyProvider, ComposeSource ref, Model model, GitClient gitVersion) {
        super(config.getTitle());
        this.owner = owner;
        this.config = config;
        this.commits = commits;
        this.apiKeyProvider = apiKeyProvider;
        this.ref = ref;
    }

    @Override
    protected void runAction() {
        // An invalid config ends the command here, with nothing run; a valid one hands the stored
        // commits, key provider and compose source to the owner's background runner.
        if (CommitAnnotator.validateConfig(config, owner.context.getScope())) {
            owner.runInBackground(config, commits, apiKeyProvider, ref);
        }
    }
}
