package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A patch file could not be parsed; tells the line the parser had reached.
 */
public class PatchException extends IOException {
    private final int lineNumber;

    public PatchException(@NotNull String message, @NotNull LineReader reader) {
        super(message);
        this.lineNumber = reader.getLineNumber();
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
