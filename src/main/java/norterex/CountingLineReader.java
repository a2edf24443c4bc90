/*
 * Wraps a line source and counts the lines it returns; a null at end of input leaves the count
 * unchanged, so the count equals the number of lines read.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class CountingLineReader {
    private final LineSource source;
    private int lineCount;

    public CountingLineReader(LineSource source) {
        this.source = source;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    @Nullable
    public String readLine() throws IOException {
        String line = this.source.readLine();
        if (line != null) {
            ++this.lineCount;
        }

        return line;
    }
}
