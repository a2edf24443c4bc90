package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The encoding in which a git process talks, and the log of the commands that run with it.
 */
public enum Charsets {
    DEFAULT(Charset.defaultCharset()),
    UTF_8(StandardCharsets.UTF_8);

    private static final Logger LOG = LoggerFactory.getLogger("norterex.git");

    @NotNull
    private final Charset charset;

    Charsets(@NotNull Charset charset) {
        this.charset = charset;
    }

    @NotNull
    public Charset getCharset() {
        return charset;
    }

    public void showExecutedCommand(@NotNull Path directory, @NotNull List<String> command) {
        LOG.debug("Executing " + String.join(" ", command) + " in " + directory + " (" + charset.name() + ")");
    }
}
