/*
 * Reads one reftable file into memory when it is opened and checks its leading bytes and size. It
 * also takes the position of the log section from the footer. readRefs walks the ref blocks from
 * the start of the file. It rebuilds each prefix-compressed name and passes the records to a
 * RecordForwarder. readLog walks the compressed log blocks from the log position, inflates each
 * one, and passes its entries to a ProcessOutputHandler. Both parse with readInt, which is
 * big-endian, and with readVarint, which advances an int[] cursor. close drops the byte array, so
 * reads work only before it.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One table of a reftable stack: reads its ref blocks and its log blocks.
 */
final class ReftableFile {
	/**
	 * One type byte followed by a 3-byte big-endian block length, as the readers parse it.
	 */
	private static final int BLOCK_HEADER = 4;

	@NotNull private final Path path;
	@NotNull private final ObjectIdFactory format;
	@NotNull private final RefHeader header;
	private final long logPosition;
	private final int end;
	/**
	 * Not final, because close sets it to null.
	 */
	private byte[] data;

	private ReftableFile(@NotNull Path path, @NotNull ObjectIdFactory format, @NotNull RefHeader header, byte[] data, long logPosition, int end) {
		this.path = path;
		this.format = format;
		this.header = header;
		this.data = data;
		this.logPosition = logPosition;
		this.end = end;
	}

	/**
	 * @return null if the file does not exist (any more), which happens while another process compacts the stack
	 */
	@Nullable
	static ReftableFile open(@NotNull Path path, @NotNull ObjectIdFactory format) throws IOException {
		final byte[] data;
		try {
			// The whole file is read at once; only a missing file yields null.
			data = Files.readAllBytes(path);
		} catch (NoSuchFileException e) {
			return null;
		}
		// A file that is too short or has the wrong leading four bytes fails with an IOException
		// rather than returning null.
		if (data.length < 24 || readInt(data, 0, 4) != RefHeader.MAGIC) {
			throw new IOException("Not a reftable file: " + path);
		}
		final RefHeader header = new RefHeader(data[4] & 0xff, (int)readInt(data, 5, 3), readInt(data, 8, 8), readInt(data, 16, 8));
		// The footer is the header length plus a fixed 44 bytes, so a header of h bytes gives h +
		// 44.
		final int footerLength = header.getLength() + 44;
		// The file must hold at least the header and the footer.
		if (data.length < header.getLength() + footerLength) {
			throw new IOException("Truncated reftable file: " + path);
		}
		// the footer repeats the header, then holds the positions of the ref index, object, object index and log blocks
		final long logPosition = readInt(data, data.length - footerLength + header.getLength() + 24, 8);
		// end is where the footer starts; both readers stop scanning there.
		return new ReftableFile(path, format, header, data, logPosition, data.length - footerLength);
	}

	long getMinUpdateIndex() {
		return header.getMinUpdateIndex();
	}

	long getMaxUpdateIndex() {
		return header.getMaxUpdateIndex();
	}

	void close() throws IOException {
		data = null;
	}

	/**
	 * Passes the refs whose names start with {@code prefix} to the listener, deletions too if it is a
	 * {@link RemovableRefListener}.
	 *
	 * @return whether the table holds any record for the prefix
	 */
	boolean readRefs(@NotNull String prefix, @NotNull RefEntryListener listener) throws IOException {
		final byte[] prefixBytes = prefix.getBytes(StandardCharsets.UTF_8);
		final RecordForwarder forwarder = new RecordForwarder(path, format);
		forwarder.init(prefixBytes, listener, prefixBytes.length);
		forwarder.begin(header);
		final int idLength = format.getRawLength();
		boolean found = false;
		// Reused across records because each name keeps the first prefixLength bytes of the
		// previous name and only copies in its suffix.
		byte[] name = new byte[256];
		int pos = 0;
		// A zero byte where a block should start means no further block, and the scan stops.
		while (pos < end && data[pos] != 0) {
			final int blockStart = pos;
			// The first block starts at offset 0 together with the file header, so its own header
			// follows the file header; later blocks start directly at pos.
			final int recordsStart = pos == 0 ? header.getLength() : pos;
			// Any block type other than 'r' ends the ref section.
			if (data[recordsStart] != 'r') {
				break;
			}
			final int blockLength = (int)readInt(data, recordsStart + 1, 3);
			// The last two bytes hold the restart count, with 3 bytes per restart before them; for
			// example, blockLength 100 with 2 restarts ends the records at blockStart + 92.
			final int restarts = (int)readInt(data, blockStart + blockLength - 2, 2);
			final int recordsEnd = blockStart + blockLength - 2 - 3 * restarts;
			final int[] cursor = {recordsStart + BLOCK_HEADER};
			int nameLength = 0;
			while (cursor[0] < recordsEnd) {
				// Low 3 bits of the second varint are the record type and the rest is the suffix
				// length; for example, 41 gives suffix 5 and type 1.
				final int prefixLength = (int)readVarint(data, cursor);
				final int suffixAndType = (int)readVarint(data, cursor);
				final int suffixLength = suffixAndType >>> 3;
				nameLength = prefixLength + suffixLength;
				if (name.length < nameLength) {
					name = java.util.Arrays.copyOf(name, nameLength * 2);
				}
				System.arraycopy(data, cursor[0], name, prefixLength, suffixLength);
				cursor[0] += suffixLength;
				// A further varint is read and dropped, only to advance the cursor.
				readVarint(data, cursor);
				// found turns true for any matching record, deletions included.
				final boolean matches = startsWith(name, nameLength, prefixBytes);
				found |= matches;
				// Type 0 carries no value, 1 one id, 2 an id plus a peeled id, 3 a length-prefixed
				// target; anything else fails.
				switch (suffixAndType & 7) {
					case 0 -> {
						if (matches && listener instanceof RemovableRefListener removable) {
							removable.markDeleted(new String(name, 0, nameLength, StandardCharsets.UTF_8));
						}
					}
					case 1, 2 -> {
						final byte[] value = slice(cursor[0], idLength);
						cursor[0] += idLength;
						byte[] peeled = null;
						if ((suffixAndType & 7) == 2) {
							peeled = slice(cursor[0], idLength);
							cursor[0] += idLength;
						}
						// Called whether or not the name matches; the prefix was handed to the
						// forwarder through init.
						forwarder.visitRef(name, nameLength, value, peeled, blockStart, blockLength);
					}
					case 3 -> {
						final int targetLength = (int)readVarint(data, cursor);
						final byte[] target = slice(cursor[0], targetLength);
						cursor[0] += targetLength;
						forwarder.visitSymRef(name, nameLength, target, blockStart, blockLength);
					}
					default -> throw new IOException("Invalid ref record in " + path);
				}
			}
			pos = nextBlock(blockStart, blockLength);
		}
		forwarder.end();
		return found;
	}

	/**
	 * Passes the reflog entries of the refs whose names start with {@code refName} to the visitor, newest first.
	 */
	void readLog(@NotNull String refName, @NotNull ReftableLogVisitor visitor) throws IOException {
		// Without a log position, nothing is passed and the handler is never begun.
		if (logPosition <= 0) {
			return;
		}
		final byte[] prefixBytes = refName.getBytes(StandardCharsets.UTF_8);
		final ProcessOutputHandler handler = new ProcessOutputHandler(path, format);
		handler.startWith(prefixBytes, visitor, prefixBytes.length);
		handler.begin(header);
		final int idLength = format.getRawLength();
		int pos = (int)logPosition;
		byte[] key = new byte[256];
		while (pos < end && data[pos] == 'l') {
			final int blockLength = (int)readInt(data, pos + 1, 3);
			// Sized by the uncompressed length from the block header; the header bytes are copied
			// and the rest is inflated after them.
			final byte[] block = new byte[blockLength];
			System.arraycopy(data, pos, block, 0, BLOCK_HEADER);
			final Inflater inflater = new Inflater();
			try {
				// Input runs up to end, but the inflater stops at the end of the stream, and
				// getBytesRead moves pos past exactly the compressed bytes of this block.
				inflater.setInput(data, pos + BLOCK_HEADER, end - pos - BLOCK_HEADER);
				inflater.inflate(block, BLOCK_HEADER, blockLength - BLOCK_HEADER);
				pos += BLOCK_HEADER + (int)inflater.getBytesRead();
			} catch (DataFormatException e) {
				throw new IOException("Corrupt log block in " + path, e);
			} finally {
				inflater.end();
			}
			// Once inflated, the block has the same restart trailer as a ref block.
			final int restarts = (int)readInt(block, blockLength - 2, 2);
			final int recordsEnd = blockLength - 2 - 3 * restarts;
			final int[] cursor = {BLOCK_HEADER};
			while (cursor[0] < recordsEnd) {
				final int prefixLength = (int)readVarint(block, cursor);
				final int suffixAndType = (int)readVarint(block, cursor);
				final int suffixLength = suffixAndType >>> 3;
				final int keyLength = prefixLength + suffixLength;
				if (key.length < keyLength) {
					key = java.util.Arrays.copyOf(key, keyLength * 2);
				}
				System.arraycopy(block, cursor[0], key, prefixLength, suffixLength);
				cursor[0] += suffixLength;
				// the key is the ref name, a NUL and the update index, inverted so that the newest entry comes first
				final int nameLength = keyLength - 9;
				final long updateIndex = ~readInt(key, nameLength + 1, 8);
				// A type 0 entry carries only its key, so no ids or text are read for it.
				if ((suffixAndType & 7) == 0) {
					handler.visitBlock(key, nameLength, updateIndex, 0, 0);
					continue;
				}
				final byte[] oldId = java.util.Arrays.copyOfRange(block, cursor[0], cursor[0] + idLength);
				final byte[] newId = java.util.Arrays.copyOfRange(block, cursor[0] + idLength, cursor[0] + 2 * idLength);
				cursor[0] += 2 * idLength;
				final int userLength = (int)readVarint(block, cursor);
				final int userStart = cursor[0];
				cursor[0] += userLength;
				final int emailLength = (int)readVarint(block, cursor);
				final int emailStart = cursor[0];
				cursor[0] += emailLength;
				final long time = readVarint(block, cursor);
				// Cast to short so the 2-byte value is signed; for example, 0xFF88 gives -120.
				final int tz = (short)readInt(block, cursor[0], 2);
				cursor[0] += 2;
				final int messageLength = (int)readVarint(block, cursor);
				final int messageStart = cursor[0];
				cursor[0] += messageLength;
				handler.visitFullRecord(key, nameLength, oldId, newId,
						java.util.Arrays.copyOfRange(block, userStart, userStart + userLength), userLength,
						java.util.Arrays.copyOfRange(block, emailStart, emailStart + emailLength), emailLength,
						time, tz, java.util.Arrays.copyOfRange(block, messageStart, messageStart + messageLength), messageLength,
						updateIndex, 0, 0);
			}
			// Skips zero bytes between log blocks.
			while (pos < end && data[pos] == 0) {
				pos++;
			}
		}
		handler.end();
	}

	private int nextBlock(int blockStart, int blockLength) {
		final int next = blockStart + blockLength;
		final int blockSize = header.getBlockSize();
		// With a fixed block size, a zero byte right after the block means padding, so blockStart
		// 0, blockSize 4096 and blockLength 3000 with data[3000] == 0 give 4096.
		if (blockSize > 0 && next < end && data[next] == 0) {
			return blockStart + blockSize;
		}
		return next;
	}

	private byte[] slice(int from, int length) {
		return java.util.Arrays.copyOfRange(data, from, from + length);
	}

	private static boolean startsWith(byte[] name, int nameLength, byte[] prefix) {
		// A name shorter than the prefix never matches.
		if (nameLength < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (name[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each byte is taken unsigned; with length 8, the result can come out negative.
	 */
	private static long readInt(byte[] buffer, int offset, int length) {
		long value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (buffer[offset + i] & 0xff);
		}
		return value;
	}

	// the varint of the reftable format (as in git's pack offsets): each continuation adds one before shifting
	private static long readVarint(byte[] buffer, int[] cursor) {
		int b = buffer[cursor[0]++] & 0xff;
		long value = b & 0x7f;
		while ((b & 0x80) != 0) {
			b = buffer[cursor[0]++] & 0xff;
			// For example, bytes 0x80 0x01 give (0 + 1) << 7 | 1 = 129.
			value = ((value + 1) << 7) | (b & 0x7f);
		}
		return value;
	}
}
