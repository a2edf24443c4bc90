package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The text of a diff side together with how it is saved: its line breaks and encoding.
 */
final class WriteTarget {
    @NotNull
    private final OutputTarget text;
    @NotNull
    private final WriteOptions options;
    @NotNull
    private final ProgressSink lineBreaks;

    WriteTarget(@NotNull OutputTarget text, @NotNull WriteOptions options, @NotNull ProgressSink lineBreaks) {
        this.text = text;
        this.options = options;
        this.lineBreaks = lineBreaks;
    }

    @NotNull
    WriteOptions getOptions() {
        return options;
    }

    /** The text with the line breaks it is saved with. */
    @NotNull
    String getContent() {
        final String separator = lineBreaks.getSeparator();
        final String content = text.getText();
        return separator != null ? content.replaceAll("\r\n|\r|\n", separator.replace("\\", "\\\\")) : content;
    }

    /** Saves the text into the file, replacing its content. */
    void writeTo(@NotNull Path file) throws IOException {
        final Charset charset = text.getCharset();
        final Path parent = file.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.writeString(file, getContent(), charset != null ? charset : Charset.defaultCharset());
    }
}
