/*
 * Pairs the token settings with the result writer that a project is processed with.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ProjectContext {
    @NotNull private final TokenResult settings;
    @NotNull private final ResultWriter writer;

    public ProjectContext(@NotNull TokenResult settings, @NotNull ResultWriter writer) {
        this.settings = settings;
        this.writer = writer;
    }

    @NotNull
    public TokenResult getSettings() {
        return settings;
    }

    public void flush() {
        // Passes the flush to the writer, so output buffered there is written out.
        writer.flush();
    }
}
