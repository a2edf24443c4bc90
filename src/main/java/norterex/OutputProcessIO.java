/*
 * Gives a Git process empty input, and output streams that split bytes into lines for an
 * OutputMode. Standard output goes to onOutputLine and error output to onErrorLine.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the output and error lines of a Git process to an {@link OutputMode}; the process reads {@link #getInput()}.
 */
class OutputProcessIO implements ProcessIO {
	@NotNull
	private final OutputMode mode;

	OutputProcessIO(@NotNull OutputMode mode) {
		this.mode = mode;
	}

	public InputStream getInput() {
		// Each call returns a fresh empty stream, so the process reaches end of input at once.
		return new ByteArrayInputStream(new byte[0]);
	}

	@Override
	public OutputStream getOut() {
		// Each call makes a new LineStream with its own buffer.
		return new LineStream(mode::onOutputLine);
	}

	@Override
	public OutputStream getErr() {
		return new LineStream(mode::onErrorLine);
	}

	@Override
	public InputStream getIn() {
		return getInput();
	}

	private static final class LineStream extends OutputStream {
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();
		private final Consumer<String> consumer;

		LineStream(Consumer<String> consumer) {
			this.consumer = consumer;
		}

		@Override
		public void write(int b) {
			// Carriage returns are dropped, so CRLF and LF endings give the same lines; bytes
			// "ab\r\n" emit "ab".
			if (b == '\n') {
				emit();
			} else if (b != '\r') {
				line.write(b);
			}
		}

		@Override
		public void close() {
			// A last line without a newline is still emitted on close; an empty buffer emits
			// nothing.
			if (line.size() > 0) {
				emit();
			}
		}

		private void emit() {
			// Bytes are decoded only as whole lines, so multi-byte UTF-8 characters aren't split.
			consumer.accept(line.toString(StandardCharsets.UTF_8));
			line.reset();
		}
	}
}
