package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Looks at each line of standard output in {@link #processLine(String)} and passes it on.
 */
public abstract class LineOutputHandler extends LineHandler {

    protected LineOutputHandler(@NotNull OutputMode output) {
        super(output);
    }

    /**
     * Final, so subclasses hook in through processLine. An override of it that skips super stops
     * the line from being passed on.
     */
    @Override
    public final void parseLine(@NotNull String line) {
        processLine(line);
    }

    public void processLine(@NotNull String line) {
        super.parseLine(line);
    }
}
