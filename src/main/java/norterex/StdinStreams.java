/*
 * Gives a process in-memory streams: its standard output and error collect in the two byte
 * buffers, and its standard input is read from the given byte array stream.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class StdinStreams implements ProcessIO {
	final ByteArrayOutputStream output;
	final ByteArrayOutputStream error;
	final ByteArrayInputStream input;

	StdinStreams(RepoCommand cmds, ByteArrayOutputStream output, ByteArrayOutputStream error,
			ByteArrayInputStream input) {
		this.output = output;
		this.error = error;
		this.input = input;
	}

	@Override
	public OutputStream getOut() {
		return this.output;
	}

	@Override
	public OutputStream getErr() {
		return this.error;
	}

	@Override
	public InputStream getIn() {
		return this.input;
	}
}
