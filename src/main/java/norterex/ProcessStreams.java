/*
 * Gives a process the two limited streams as stdout and stderr. Stdin is a new empty stream on
 * each call, so the process reads end of input at once.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

class ProcessStreams implements ProcessIO {
	final LimitedOutputStream stdOut;
	final LimitedOutputStream stdErr;

	ProcessStreams(DiffCommand diffCommand, LimitedOutputStream stdOut, LimitedOutputStream stdErr) {
		this.stdOut = stdOut;
		this.stdErr = stdErr;
	}

	@Override
	public OutputStream getOut() {
		return stdOut;
	}

	@Override
	public OutputStream getErr() {
		return stdErr;
	}

	@Override
	public InputStream getIn() {
		return new ByteArrayInputStream(new byte[0]);
	}
}
