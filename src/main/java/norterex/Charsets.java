package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the command line of a git process is shown; the constants log it with the encoding the process talks in.
 */
public interface Charsets {
    Charsets DEFAULT = logging(Charset.defaultCharset());
    Charsets UTF_8 = logging(StandardCharsets.UTF_8);

    void showExecutedCommand(@Nullable Path directory, @NotNull List command);

    @NotNull
    private static Charsets logging(@NotNull Charset charset) {
        final Logger log = LoggerFactory.getLogger("norterex.git");
        return (directory, command) -> log.debug("Executing " + String.join(" ", (List<String>) command.stream().map(String::valueOf).toList()) + " in " + directory + " (" + charset.name() + ")");
    }
}
