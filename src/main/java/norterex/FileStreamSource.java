/*
 * Serves a file's contents as a StreamSource. openStream hands the caller a stream that the caller
 * must close, while consumeStream opens the file, passes the stream to the function and closes it
 * afterwards.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class FileStreamSource implements StreamSource {
    final Path file;

    FileStreamSource(Path file) {
        this.file = file;
    }

    @Override
    public InputStream openStream() throws IOException {
        return Files.newInputStream(file);
    }

    @Override
    public Object consumeStream(@NotNull IoStreamFunction op) throws IOException {
        try (InputStream input = Files.newInputStream(file)) {
            return op.consume(input);
        }
    }
}
