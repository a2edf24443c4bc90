/*
 * Asks the configured LLM for a new commit message built from a diff and branch name, then hands
 * the result to a callback. The streamed tokens go through the provider's sink into a local
 * buffer, are trimmed and passed through the marker. The callback then gets the marked message, or
 * two nulls for an AI cancellation, or an error text for any other failure.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates the new message of a marked commit from its diff with the configured LLM.
 */
final class MessageGenerator implements Runnable {
  @NotNull
  private final Model model;
  @NotNull
  private final CommitMarker marker;
  @NotNull
  private final String diff;
  @Nullable
  private final String branchName;
  @NotNull
  private final CommitMessageConfig format;
  @NotNull
  private final AiSession aiSession;
  @NotNull
  private final ModelSupplier logs;
  @NotNull
  private final CommitCallback callback;

  MessageGenerator(@NotNull Model model, @NotNull CommitMarker marker, @NotNull String diff, @Nullable String branchName, @NotNull CommitMessageConfig format,
                   @NotNull AiSession aiSession, @NotNull ModelSupplier logs, @NotNull CommitCallback callback) {
    this.model = model;
    this.marker = marker;
    this.diff = diff;
    this.branchName = branchName;
    this.format = format;
    this.aiSession = aiSession;
    this.logs = logs;
    this.callback = callback;
  }

  @Override
  public void run() {
    final StringBuilder output = new StringBuilder();
    try {
      // The provider's sink wraps a ConsumerSink whose content goes into output; its second
      // consumer ignores what it gets.
      final TextSink sink = format.getProvider().createSink().wrap(new ConsumerSink(output::append, s -> {
      }));
      final AbstractLlmConnection connection = format.getProvider().open(logs.supply(RewordingPrompt.fromConfig(format), "commit-reworder"), aiSession);
      // Each streamed token goes to the sink rather than straight into the buffer, so the
      // provider's sink sees all content first.
      connection.send(model, format.buildPrompt(true, diff, "", branchName), token -> sink.appendContent(token));
      // Called after send returns and before output is read, so the message comes from the sink's
      // finished content.
      sink.finish();
      // Trimming comes before the marker, e.g. "  Fix bug\n" reaches apply as "Fix bug".
      final String message = marker.apply(output.toString().trim());
      // Line breaks are escaped so the message stays on one log line.
      CommitMessageReworder.LOG.debug("Generated message: " + message.replace("\n", "\\n"));
      callback.finished(message, null);
    } catch (Exception e) {
      // An AiException counts as a cancellation, not an error: no message and no error text.
      if (e instanceof AiException) {
        CommitMessageReworder.LOG.info("Message generation cancelled");
        callback.finished(null, null);
      } else {
        CommitMessageReworder.LOG.error(e.getMessage(), e);
        // Falls back to toString when there is no message, e.g. a bare exception then reports its
        // class name.
        callback.finished(null, e.getMessage() != null ? e.getMessage() : e.toString());
      }
    }
  }
}
