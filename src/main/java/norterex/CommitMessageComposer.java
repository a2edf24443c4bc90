/*
 * Generates a commit message with an LLM from a Git diff. compose records a telemetry invocation
 * and hands a task to the executor. The task reads the diff and current branch through a client
 * environment, rejects missing or oversized diffs and builds the prompt from the config. It then
 * streams the model response into a sink that feeds the content and reasoning callbacks.
 * Cancellation ends the task quietly; other I/O failures are logged and passed to the error
 * callback.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitMessageComposer {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.ai.commitMessageCompose");
    @NotNull
    private final AbstractLlmConnection connection;
    @NotNull
    private final CommitMessageConfig config;
    @NotNull
    private final ClientEnvironmentFactory clientFactory;
    @NotNull
    private final ComposeExecutor executor;
    @NotNull
    private final UsageStats telemetry;
    @NotNull
    private final String prefix;

    public CommitMessageComposer(@NotNull AbstractLlmConnection connection, @NotNull CommitMessageConfig config, @NotNull ClientEnvironmentFactory clientFactory, @NotNull ComposeExecutor executor, @NotNull UsageStats telemetry, @NotNull String prefix) {
        this.connection = connection;
        this.config = config;
        this.clientFactory = clientFactory;
        this.executor = executor;
        this.telemetry = telemetry;
        this.prefix = prefix;
    }

    @NotNull
    public String getProviderName() {
        return this.config.getProviderName();
    }

    @NotNull
    public CommitMessageConfig getSettings() {
        return this.config;
    }

    public void compose(@NotNull AiClient client, @NotNull String prompt, @NotNull String amend, @Nullable UiContext context) {
        // Telemetry key joins prefix, "invoke." and the provider id, e.g. prefix "ai." with id "x"
        // gives "ai.invoke.x".
        this.telemetry.recordInvocation(this.prefix + "invoke." + this.config.getProvider().getProvider().getId());
        this.executor.execute(this, amend, (onContent, onReasoning, onError, detailed, token) -> {
            byte[] diffData;
            Branch branch;
            try {
                int maxDiff = this.config.getLimit();
                Integer maxOutput = this.config.getExtra();

                // The environment is closed by try-with-resources before the prompt is sent, so
                // the repository is held only while the diff and branch are read.
                try (GitRepository gitRepo = this.clientFactory.createClientEnvironment(client.getSettings())) {
                    diffData = client.generateBytes(gitRepo, maxDiff, maxOutput);
                    branch = gitRepo.openHandle().getCurrentBranch();
                } catch (OutputLimitException limitException) {
                    diffData = null;
                    branch = null;
                } catch (GitStreamException streamException) {
                    throw new IOException(streamException.getMessage());
                } catch (CancelledException cancelledException) {
                    throw new RequestCancelledException();
                } catch (GitException gitException) {
                    throw new IOException(gitException);
                }

                // A null diff or one longer than maxDiff is rejected. With a limit of 1000, a
                // 1001-byte diff fails and exactly 1000 bytes pass.
                if (diffData == null || diffData.length > maxDiff) {
                    throw new IOException("The Git diff is too large. You can adjust this limit by 'norterex-ai-commit-message.<name>.maxDiffSize' in your Git config.");
                }

                // Content text goes to onContent and the second stream to onReasoning, each
                // through its own accumulating consumer, all wrapped by the provider's sink
                // factory.
                TextSink sink = this.config.getProvider().getSinkFactory().wrap(new ConsumerSink(new ResponseChunkConsumer(this, onContent), new ResponseErrorConsumer(this, onReasoning)));
                RepoRef repo = client.getSettings();
                // CRLF and lone CR become LF before trailing newlines are removed, so "a\r\nb\r\n"
                // ends up as "a\nb".
                String message = StringUtil.removeTrailingChar(prompt.replace("\r\n", "\n").replace('\r', '\n'), '\n');
                String diffText = new String(diffData, StandardCharsets.UTF_8);
                String branchName = branch != null ? branch.getShortName() : null;
                String fullPrompt = this.config.buildPrompt(detailed, diffText, message, branchName);
                // Each response piece checks the token first. A thrown CancelException aborts
                // send, and when it surfaces wrapped in an IOException the catch below unwraps it
                // and returns without reporting.
                this.connection.send(repo, fullPrompt, responseText -> {
                    if (token.isCancelled()) {
                        throw new CancelException();
                    } else {
                        sink.appendContent(responseText);
                    }
                });
                // Reached only when send returned without throwing.
                sink.finish();
            } catch (IOException ioException) {
                if (ExceptionHelper.unwrap(ioException) instanceof CancelException) {
                    return;
                }

                LOG.error(ioException.getMessage(), ioException);
                onError.accept(ioException);
            } catch (RequestCancelledException cancelled) {
                // cancelled while preparing the diff: nothing to report
            }

        }, context);
    }
}
