package norterex;

import java.io.IOException;

/**
 * Takes the values handed to it one by one, e.g. the tokens of a streamed answer; may fail with an I/O error.
 */
@FunctionalInterface
public interface TokenSink<T> {
    void accept(T value) throws IOException;
}
