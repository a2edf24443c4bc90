package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Output sinks of jobs for tests: they drop what the commands print.
 */
final class Sinks {

	private Sinks() {
	}

	@NotNull
	static CommandOutputSink output() {
		return new CommandOutputSink() {
			@Override
			public void printLine(@NotNull String line) {
			}

			@Override
			public void printError(@NotNull String line) {
			}

			@Override
			public OutputMode getOutputMode() {
				return OutputMode.NONE;
			}
		};
	}
}
