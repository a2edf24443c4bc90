package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the lines of a patch and can give back the last line read, so that the next parse step reads it again.
 */
public final class LineReader {
    @NotNull
    private final CountingLineReader source;
    @Nullable
    private String lastLine;
    private boolean pushedBack;
    private int lineNumber;

    public LineReader(@NotNull CountingLineReader source) {
        this.source = source;
    }

    @Nullable
    public String readLine() throws IOException {
        if (pushedBack) {
            pushedBack = false;
            lineNumber++;
            return lastLine;
        }
        lastLine = source.readLine();
        if (lastLine != null) {
            lineNumber++;
        }
        return lastLine;
    }

    /** The next {@link #readLine()} gives the last line again. */
    public void pushBack() {
        if (pushedBack || lastLine == null) {
            throw new IllegalStateException("No line to push back");
        }
        pushedBack = true;
        lineNumber--;
    }

    /** The number of the last line read, counting from 1. */
    public int getLineNumber() {
        return lineNumber;
    }
}
