/*
 * Streams the content of a large loose blob: each openStream opens the file anew, inflates it and
 * reads past the first headerSize inflated bytes, so the caller sees only object content.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.InflaterInputStream;

class LooseObjectStreamSource implements StreamSource {
	final Path file;
	final int headerSize;

	LooseObjectStreamSource(LooseObjectReader looseObjectReader, Path file, int headerSize) {
		this.file = file;
		this.headerSize = headerSize;
	}

	@Override
	public InputStream openStream() throws IOException {
		InputStream ins = new InflaterInputStream(Files.newInputStream(file));
		// skip header
		byte[] header = new byte[headerSize];
		Streams.readFully(ins, header, 0, header.length);
		return ins;
	}
}
