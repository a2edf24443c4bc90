package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the prompt the Ask AI dialog was confirmed with: in the background for each commit, which then gets the answer
 * as note, or for a single source whose answer is shown.
 */
final class AskAiHandler implements ResultHandler {
    private final AskAiCommitAction action;
    private final Model repository;
    private final CommitMessageManager executor;
    private final RefreshSink annotator;
    private final ResultsHandler resultsHandler;
    private final AiNotesReporter finishCallback;

    AskAiHandler(@NotNull DiffRunner runner, @NotNull AskAiCommitAction action, @NotNull Model repository, @NotNull CommitMessageManager executor,
                 @NotNull RefreshSink annotator, @NotNull ResultsHandler resultsHandler, @NotNull AiNotesReporter finishCallback) {
        this.action = action;
        this.repository = repository;
        this.executor = executor;
        this.annotator = annotator;
        this.resultsHandler = resultsHandler;
        this.finishCallback = finishCallback;
    }

    @Override
    public void handleResult(int result) {
        final AskConfiguration prompt = action.pendingPrompt;
        final ChangeSource target = action.pendingTarget;
        if (result != AbstractDialog.OK || prompt == null || target == null) {
            return;
        }
        if (prompt.isBackground() || !(target instanceof DiffSource source)) {
            AskAiCommitAction.annotateAll(repository, prompt, target.getChanges(), finishCallback, executor, annotator);
        } else {
            AskAiCommitAction.annotateWithPrompt(repository, prompt, source, executor, annotator, resultsHandler);
        }
    }
}
