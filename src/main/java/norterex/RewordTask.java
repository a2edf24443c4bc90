/*
 * Runs one stash's AI request. It renders the prompt from the stash diff, opens a session with the
 * prompt's provider, and streams the reply through the provider's sink wrapper into a buffer. On
 * success generatedMessage is set, on an IOException errorMessage is set, and a cancelled request
 * leaves both null.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class RewordTask implements Runnable {
	@NotNull
	private final RepoRef repository;
	@NotNull
	final ObjectId commit;
	@NotNull
	final String message;
	@NotNull
	private final String diff;
	@NotNull
	private final RewordingPrompt promptConfig;
	@NotNull
	private final AiSession aiSession;
	@NotNull
	private final ModelSupplier supplier;
	@NotNull
	final String logPrefix;
	/**
	 * Volatile because these are written on the task's virtual thread and read by AiStashReworder
	 * after waiting on that thread.
	 */
	volatile String generatedMessage;
	volatile String errorMessage;

	public RewordTask(@NotNull RepoRef repository, @NotNull ObjectId commitId,
	           @NotNull String message, @NotNull String diff,
	           @NotNull RewordingPrompt rules, @NotNull AiSession aiSession,
	           @NotNull ModelSupplier supplier, @NotNull String logPrefix) {
		this.repository = repository;
		this.commit = commitId;
		this.message = message;
		this.diff = diff;
		this.promptConfig = rules;
		this.aiSession = aiSession;
		this.supplier = supplier;
		this.logPrefix = logPrefix;
	}

	@Override
	public void run() {
		AiStashReworder.LOG.info(logPrefix + "Starting runnable for commit " + commit);

		try {
			String promptText = promptConfig.render(diff);

			// Send generation request
			SinkWrapper wrapper = promptConfig.getProvider().createSink();
			final StringBuilder output = new StringBuilder();

			TextSink tee = wrapper.wrap(new ConsumerSink(output::append, s -> {
			}));

			var session = promptConfig.getProvider().open(supplier.supply(promptConfig, "stash-reworder"), aiSession);
			session.request(repository, promptText.toString(), tee::appendContent);
			tee.finish();

			generatedMessage = output.toString();
			AiStashReworder.LOG.info(logPrefix + "AI raw message generated: " + generatedMessage.replace("\n", "\\n"));
		} catch (IOException|RequestCancelledException e) {
			if (e instanceof RequestCancelledException) {
				AiStashReworder.LOG.info(logPrefix + "Cancelled");
				// Returning here leaves both results null, so the caller skips this stash without
				// reporting an error; the finally log still runs.
				return;
			} else {
				String msg = e.getMessage();
				AiStashReworder.LOG.error(logPrefix + msg, e);
				errorMessage = msg;
			}
		} finally {
			AiStashReworder.LOG.info(logPrefix + "Commit " + commit + ": AI finished");
		}
	}
}
