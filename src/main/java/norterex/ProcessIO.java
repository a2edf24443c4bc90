package norterex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams a Git process writes its output and errors to and reads its input from.
 */
public interface ProcessIO {
    OutputStream getOut();

    OutputStream getErr();

    InputStream getIn();
}
