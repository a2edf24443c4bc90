/*
 * Runs a queued rewording action as a progress task and turns any IOException into a user
 * notification, using a fallback text when the exception has no message; the cancel token is not
 * consulted.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class RewordingJob implements ProgressTask {
	final IoAction job;
	final AiStashReworder owner;

	RewordingJob(AiStashReworder owner, IoAction job) {
		this.owner = owner;
		this.job = job;
	}

	@Override
	public String getName() {
		return "AI Stash Reworder - Main";
	}

	@Override
	public void execute(@NotNull CancelToken cancelToken) {
		try {
			job.run();
		} catch (IOException exception) {
			String msg = exception.getMessage();
			owner.context.notifyMessage("Error when trying to reword stash:\n\n" + (msg != null ? msg : "<no error message>"), owner);
		}
	}
}
