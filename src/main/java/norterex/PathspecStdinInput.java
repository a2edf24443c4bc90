/*
 * Process I/O that supplies a fixed in-memory byte stream as the child process's stdin, used to
 * hand NUL-separated pathspecs to Git.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class PathspecStdinInput extends OutputProcessIO {
	final ByteArrayInputStream input;

	PathspecStdinInput(PathspecCommand pathspecCommand, OutputMode outputMode, ByteArrayInputStream input) {
		super(outputMode);
		this.input = input;
	}

	@Override
	public InputStream getInput() {
		return this.input;
	}
}
