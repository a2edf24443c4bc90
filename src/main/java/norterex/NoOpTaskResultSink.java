/*
 * Result sink whose output mode is NONE and which discards both normal and error text; the
 * callback passed to the constructor is not kept.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NoOpTaskResultSink implements TaskResultSink
{
	NoOpTaskResultSink(ErrorOnlyTaskCallback callback)
	{
	}

	@Override
	public OutputMode getOutputMode()
	{
		return OutputMode.NONE;
	}

	@Override
	public void writeError(final @NotNull String text) {
	}

	@Override
	public void write(final @NotNull String text) {
	}
}
