/*
 * Runs through the requests in list order, writing each answer as a note through a repository
 * environment that is opened and closed for each commit. It then makes one call to the UI thread
 * that reports how many notes were added and the last error message.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the AI about several commits in the background and stores each answer as an 'Ask AI' note of its commit.
 */
final class BatchAnnotateTask implements Runnable {
    @NotNull
    private final CommitMessageManager manager;
    @NotNull
    private final List<AnnotationRequest> requests;
    @NotNull
    private final AskConfiguration prompt;
    @NotNull
    private final Model repository;
    @NotNull
    private final AiNotesReporter reporter;

    BatchAnnotateTask(@NotNull CommitMessageManager manager, @NotNull List<AnnotationRequest> requests,
                      @NotNull AskConfiguration prompt, @NotNull Model repository, @NotNull AiNotesReporter reporter) {
        this.manager = manager;
        this.requests = requests;
        this.prompt = prompt;
        this.repository = repository;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        int added = 0;
        String error = null;
        // A cancellation ends the loop and keeps the notes already added. A GitException is logged
        // and the loop goes on, so only the message of the last failure is kept in error.
        for (AnnotationRequest request : requests) {
            try {
                final String response = request.execute(Progress.NONE);
                // Try-with-resources closes the environment after each note, even when adding the
                // note throws.
                try (GitRepository env = manager.getEnvironmentFactory().createClientEnvironment(repository)) {
                    AskAiCommitAction.addNote(request.commit, response, env);
                }
                // Counted only after the note was written, so a failing request or note leaves
                // added as it was.
                added++;
            } catch (RequestCancelledException e) {
                break;
            } catch (GitException e) {
                AskAiCommitAction.log.error("Asking '" + prompt.getModel().getName() + "' failed", e);
                error = e.getMessage();
            }
        }

        // Copied into effectively final locals so that the lambda can capture them.
        final int count = added;
        final String message = error;
        // The reporter is called only on the UI thread, and onNote always runs. For example, three
        // requests where the second throws a GitException give onAdded(2), then onMessage, then
        // onNote.
        UiThread.execute(() -> {
            if (count > 0) {
                reporter.onAdded(count);
            }
            if (message != null) {
                reporter.onMessage(message);
            }
            reporter.onNote(repository);
        });
    }
}
