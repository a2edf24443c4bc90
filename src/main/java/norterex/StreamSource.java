/*
 * Opens a new InputStream on each call; consumeStream passes one to the function and closes it
 * afterwards, even when the function throws.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

interface StreamSource {
    InputStream openStream() throws IOException;

    default Object consumeStream(@NotNull IoStreamFunction op) throws IOException {
        try (InputStream input = openStream()) {
            return op.consume(input);
        }
    }
}
