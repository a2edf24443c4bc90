/*
 * ProcessIO over in-memory streams: what a process writes to out and err collects in the byte
 * arrays, and its input is read from the given array.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class ByteArrayStreams implements ProcessIO {
    /**
     * Package-private so callers can read the captured bytes directly.
     */
    final ByteArrayOutputStream out;
    final ByteArrayOutputStream err;
    final ByteArrayInputStream in;

    ByteArrayStreams(ByteArrayOutputStream out, ByteArrayOutputStream err, ByteArrayInputStream in) {
        this.out = out;
        this.err = err;
        this.in = in;
    }

    @Override
    public OutputStream getOut() {
        return this.out;
    }

    @Override
    public OutputStream getErr() {
        return this.err;
    }

    @Override
    public InputStream getIn() {
        return this.in;
    }
}
