/*
 * Debug command that submits a job which keeps writing lines to command output until it is stopped
 * or the configured number of seconds has passed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class EndlessCommandAction extends Command {
	static final int durationSeconds;

	static {
		// Read once at class load. Integer.MAX_VALUE seconds is about 68 years.
		durationSeconds = LicenseSettings.getInt("debug.endlessCommand.duration", 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@NotNull
	private final RefreshSink commandQueue;

	public EndlessCommandAction(@NotNull RefreshSink commandQueue) {
		super();

		this.commandQueue = commandQueue;
		this.setMode(UpdateMode.off);
	}

	@Override
	protected void execute() {
		// The same flag goes to the runner, which polls it, and to the disposable registered with
		// the submission.
		CancelFlag stopRequest = CancelFlag.create(true);
		EndlessCommandRunner runner = new EndlessCommandRunner(this, stopRequest);
		commandQueue.submit(runner, new WrappedDisposable("Endless Command", stopRequest));
	}
}
