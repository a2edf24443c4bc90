/*
 * Job that writes numbered lines to the command output until its stop flag is set or the deadline
 * from EndlessCommandAction.durationSeconds passes, then returns a null result.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*package*/ class EndlessCommandRunner implements Job {
	/*package*/ final CancelFlag stopRequest;

	/*package*/ EndlessCommandRunner(EndlessCommandAction owner, CancelFlag stopRequest) {
		this.stopRequest = stopRequest;
	}

	@NotNull
	@Override
	public Set getTargets() {
		return Collections.singleton(JobResource.getDefault().getName());
	}

	@Nullable
	@Override
	public Result execute(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull CommandOutputSink output, @NotNull ModelNotifier modelNotifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) {
		// The multiplication is done in long: 2147483647 * 1000 would overflow int, but it fits in
		// long together with the current time.
		long end = System.currentTimeMillis() + EndlessCommandAction.durationSeconds * 1000L;
		int loopCount = 0;
		while (!stopRequest.isSet()) {
			output.writeLine("Loop count " + loopCount);
			// Pauses only on passes 0, 100, 200 and so on, not after every line.
			if (loopCount % 100 == 0) {
				Sleeper.sleep(0.01d);
			}

			// The deadline is checked after writing, so at least one line is written unless the
			// flag was already set.
			if (System.currentTimeMillis() > end) {
				break;
			}
			loopCount++;
		}

		return null;
	}
}
