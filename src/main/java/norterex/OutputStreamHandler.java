package norterex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the standard output of a process while it runs.
 */
public interface OutputStreamHandler {
    /** Called before the process is started. */
    void start();

    /** Reads the output stream until its end. */
    void handle(InputStream inputStream) throws IOException;
}
