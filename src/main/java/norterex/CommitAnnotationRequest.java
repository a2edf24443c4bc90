/*
 * Asks an AI client to annotate one commit and keeps the outcome in two volatile fields. annotate
 * builds a prompt from the branch and hash, then streams the reply through the client's sink
 * wrapper into a buffer. It stores the full text in rawMessage. An I/O failure stores its message
 * in errorMessage instead, and a cancellation sets neither field.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class CommitAnnotationRequest {
    @NotNull private final RepoRef repository;
    @NotNull private final ApiPair commit;
    @NotNull private final String commitHash;
    @NotNull private final String branch;
    @NotNull private final AnnotationConfig annotation;
    @NotNull private final AiSession session;
    @NotNull private final ModelSupplier modelSupplier;
    @NotNull private final String logPrefix;
    /**
     * Volatile, so a thread other than the one running annotate sees the value once it is written.
     */
    volatile String rawMessage;
    volatile String errorMessage;

    public CommitAnnotationRequest(@NotNull RepoRef repository, @NotNull ApiPair commit, @NotNull String commitHash,
                            @NotNull String branch, @NotNull AnnotationConfig annotation,
                            @NotNull AiSession session,
                            @NotNull ModelSupplier modelSupplier, @NotNull String logPrefix) {
        this.repository = repository;
        this.commit = commit;
        this.commitHash = commitHash;
        this.branch = branch;
        this.annotation = annotation;
        this.session = session;
        this.modelSupplier = modelSupplier;
        this.logPrefix = logPrefix;
    }

    public void annotate() {
        try {
            String prompt = annotation.buildPrompt(branch, commitHash);
            SinkWrapper sinkWrapper = annotation.getClient().getSinkWrapper();
            StringBuilder contentBuilder = new StringBuilder();
            // Each content chunk is appended to the buffer; the second callback ignores what it is
            // given.
            TextSink sink = sinkWrapper.wrap(new ConsumerSink(contentBuilder::append, s -> {
            }));

            // The session name is the prefix plus the lowercased annotation name, with each
            // character other than a letter or digit replaced by an underscore; for example, "Code
            // Review" gives commit-annotator-code_review.
            annotation.getClient().createSession(modelSupplier.supply(
                    annotation, "commit-annotator-"
                            + annotation.getName().toLowerCase().replaceAll("[^a-zA-Z0-9]", "_")),
              session).request(repository, prompt, s -> sink.appendContent(s));
            // The sink is finished before the buffer is read, so rawMessage is taken only after
            // the wrapped sink is closed off.
            sink.finish();
            rawMessage = contentBuilder.toString();
            // Newlines are escaped so that the whole message is logged on one line.
            CommitAnnotator.log.debug(logPrefix + "AI raw message generated: " + rawMessage.replace("\n", "\\n"));
        } catch (IOException | RequestCancelledException e) {
            if (e instanceof RequestCancelledException) {
                CommitAnnotator.log.debug(logPrefix + "Cancelled");
            } else {
                String message = e.getMessage();
                CommitAnnotator.log.error(logPrefix + message, e);
                errorMessage = message;
            }
        } finally {
            // This runs after success, failure and cancellation alike.
            CommitAnnotator.log.debug(logPrefix + "Commit " + commit + ": AI finished");
        }
    }
}
