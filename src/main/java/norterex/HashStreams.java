/*
 * Bundles the stdout and stderr buffers and the stdin stream that HashObject hands to its process
 * runner, returning each unchanged from the ProcessIO getters.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class HashStreams implements ProcessIO {
    final ByteArrayOutputStream out;
    final ByteArrayOutputStream err;
    final InputStream in;

    HashStreams(HashObject hashObject, ByteArrayOutputStream out, ByteArrayOutputStream err, InputStream in) {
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
