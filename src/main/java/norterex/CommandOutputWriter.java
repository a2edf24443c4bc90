/*
 * Feeds a task's output into a CommandLogState and serves as its own OutputMode. Every append,
 * whatever its source, is followed by the panel's runPendingCallback.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommandOutputWriter implements CommandOutputSink, OutputMode {
    final CommandLogState output = new CommandLogState();
    private final RepoTabPanel view;
    boolean fatalSeen;

    public CommandOutputWriter(RepoTabPanel repoTabPanel) {
        this.view = repoTabPanel;
    }

    @Override
    public OutputMode getOutputMode() {
        return this;
    }

    @Override
    public void printLine(@NotNull String str) {
        appendOutput(str, false, false);
    }

    @Override
    public void printError(@NotNull String str) {
        appendOutput(str, true, false);
    }

    @Override
    public void showExecutedCommand(@Nullable Path path, @NotNull List list) {
        // Appended with the third flag true, unlike every other line here.
        appendOutput(CommandLog.format(path, list), false, true);
    }

    @Override
    public void printOutput(@NotNull String str) {
        printLine(str);
    }

    @Override
    public void printGitMessage(@NotNull String str) {
        // Classified by exact, case-sensitive prefix: "fatal: " sets fatalSeen and logs as an
        // error, "error: " and "warning: " log as errors, and anything else, e.g. "Fetching
        // origin", logs as a normal line.
        if (str.startsWith("fatal: ")) {
            this.fatalSeen = true;
            printError(str);
        } else if (str.startsWith("error: ") || str.startsWith("warning: ")) {
            printError(str);
        } else {
            printLine(str);
        }
    }

    @Override
    public void finishOutput() {
        // Clears the log's contents, but pristine stays false once anything was appended.
        this.output.clear();
    }

    @Override
    public void flushOutput() {
        this.output.flushLog();
    }

    @Override
    public void endOutput() {
        this.output.endLog();
    }

    private void appendOutput(@NotNull String str, boolean z, boolean z2) {
        this.output.append(str, z, z2);
        this.view.runPendingCallback();
    }
}
