/*
 * Used by CloneProgressView: reports OutputMode.NONE, and the constructor ignores the view passed
 * to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// Output sink that discards everything written to it.
class NullCommandOutput implements CommandOutputSink {
    NullCommandOutput(CloneProgressView cloneProgressView) {
    }

    @Override
    public void printLine(@NotNull String str) {
    }

    @Override
    public void printError(@NotNull String str) {
    }

    @Override
    public OutputMode getOutputMode() {
        return OutputMode.NONE;
    }
}
