package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the small text files Git keeps in its administrative directory.
 */
public final class TextFiles {
    private TextFiles() {
    }

    /** The UTF-8 content without leading and trailing white space, null if the file does not exist. */
    @Nullable
    public static String readOrNull(@NotNull Path file) throws GitException {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return Files.readString(file, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new GitException("Could not read " + file + ".", e);
        }
    }
}
