/*
 * Forwards every OutputMode call to the wrapped listener, but routes output lines through onLine.
 * Overriding onLine therefore changes how output lines, and only those, reach the listener. Error
 * lines, messages, commands and flush pass straight through.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands each output line of a command to {@link #onLine(String)} and everything to the wrapped output.
 */
class LineAdapter implements OutputMode {
    @NotNull
    private final OutputMode listener;

    LineAdapter(@NotNull OutputMode listener) {
        this.listener = listener;
    }

    public void onLine(@NotNull String line) {
        // Without an override, output lines reach the listener unchanged.
        listener.onOutputLine(line);
    }

    @Override
    public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
        listener.showExecutedCommand(repo, command);
    }

    @Override
    public void onOutputLine(@NotNull String line) {
        onLine(line);
    }

    @Override
    public void onErrorLine(@NotNull String line) {
        listener.onErrorLine(line);
    }

    @Override
    public void onMessage(@NotNull String line) {
        listener.onMessage(line);
    }

    @Override
    public void flush() {
        listener.flush();
    }
}
