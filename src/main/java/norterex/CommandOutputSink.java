/*
 * Receives lines of command output and reports an output mode. Implementations supply only
 * printLine, printError and getOutputMode. println and writeLine forward to printLine, never to
 * printError, and the other getters all return getOutputMode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommandOutputSink {
    void printLine(@NotNull String line);

    void printError(@NotNull String line);

    OutputMode getOutputMode();

    default void println(@NotNull String line) {
        printLine(line);
    }

    default void writeLine(@NotNull String line) {
        printLine(line);
    }

    default OutputMode getMode() {
        return getOutputMode();
    }

    default OutputMode getOutput() {
        return getOutputMode();
    }

    default OutputMode getSink() {
        return getOutputMode();
    }

    default OutputMode getOutputListener() {
        return getOutputMode();
    }
}
