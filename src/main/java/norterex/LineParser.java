package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Parses the standard output of a Git command; error lines and messages go on to the given output.
 */
public abstract class LineParser extends LineHandler {

    protected LineParser(@NotNull OutputMode output) {
        super(output);
    }

    @Override
    public abstract void parseLine(@NotNull String line);
}
