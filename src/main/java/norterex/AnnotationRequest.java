/*
 * Turns one commit into a prompt and sends it to the configured model. execute fills the
 * template's gitDiff, commitMessage and branch values, picks a log writer, opens a connection
 * whose API key comes from the repository and the manager's context and scope, and gathers the
 * streamed answer into one string.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * One question to the AI about a commit: the prompt with the diff, the commit message and the branch filled in.
 */
final class AnnotationRequest {
    @NotNull
    final CommitInfo4 commit;
    @NotNull
    private final String diff;
    @NotNull
    private final Model repository;
    @NotNull
    private final AskConfiguration prompt;
    @NotNull
    private final CommitMessageManager manager;

    AnnotationRequest(@NotNull CommitInfo4 commit, @NotNull String diff, @NotNull Model repository,
                      @NotNull AskConfiguration prompt, @NotNull CommitMessageManager manager) {
        this.commit = commit;
        this.diff = diff;
        this.repository = repository;
        this.prompt = prompt;
        this.manager = manager;
    }

    /** Sends the prompt to the chosen model and returns its answer. */
    @NotNull
    String execute(@NotNull Progress progress) throws RequestCancelledException, GitException {
        final Map<String, String> values = new HashMap<>();
        values.put("gitDiff", diff);
        values.put("commitMessage", commit.getMessage());
        final Branch branch = repository.getCurrentBranch();
        // With no current branch the template gets an empty branch value rather than null.
        values.put("branch", branch != null ? branch.getName() : "");
        final String text = PromptTemplate.fromTemplate(prompt.getPrompt()).render(values);

        final ConsentStore llm = prompt.getModel();
        // A real debug log is supplied by the manager only when the prompt asks for one; otherwise
        // a writer with null is used.
        final AiLogWriter log = prompt.isWriteDebugLog() ? manager.supply(new RefWrapper(llm, false), "ask") : new AiLogWriter(null, "ask");
        final AbstractLlmConnection connection = llm.createConnection(log, ApiKeyProvider.create(repository, manager.getContext(), manager.getScope()));
        progress.setText(Translations.translate("Asking '" + llm.getName() + "'"));
        final StringBuilder response = new StringBuilder();
        // Each chunk of the answer is appended as it arrives; an IOException becomes a
        // GitException with the same message, and an answer with no chunks returns an empty
        // string.
        try {
            connection.request(repository, text, response::append);
        } catch (IOException e) {
            throw new GitException(e.getMessage(), e);
        }
        return response.toString();
    }
}
