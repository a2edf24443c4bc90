/*
 * Background task that runs an annotation action and turns an IOException from it into either a
 * quiet log entry or an error shown to the user.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class AiAnnotatorTask implements ProgressTask {
    final IoAction task;
    final CommitAnnotator owner;

    AiAnnotatorTask(CommitAnnotator owner, IoAction task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public String getName() {
        return "AI Annotator - Main";
    }

    @Override
    public void execute(@NotNull CancelToken token) {
        try {
            this.task.run();
        } catch (IOException e) {
            // The root cause decides the outcome: a ComposeException underneath is logged at info
            // level as a cancellation and nothing is shown.
            Throwable rootCause = Errors.rootCause(e);
            if (rootCause instanceof ComposeException) {
                CommitAnnotator.log.info("Cancelled");
            } else {
                CommitAnnotator.log.error(e.getMessage(), e);
                String rootCauseMessage = rootCause.getMessage();
                // Uses the root cause's message rather than the wrapper's, falling back to a
                // placeholder when that message is null.
                String errorMessage = "Error when trying to annotate commits:\n\n" + (rootCauseMessage != null ? rootCauseMessage : "<no error message>");
                this.owner.context.showError(errorMessage, owner);
            }
        }
    }
}
