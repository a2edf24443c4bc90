/*
 * Reads loose objects, each a compressed file at the path resolved from its id. A read first
 * inflates at most 32 bytes into a reusable header buffer and parses the type, a space, the
 * decimal size and a NUL. Large blobs then go to a stream source that re-inflates the file on
 * demand. Everything else is inflated into an array of exactly the declared size and handed to
 * objectConfig. The channel source, inflate buffer, decoder, parser and header array are instance
 * fields shared by every read, so calls on one instance must not overlap.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LooseObjectReader extends ObjectPathResolver {
	private static final Logger log = LoggerFactory.getLogger("git.object.loose.reader");

	/**
	 * Read on each walk rather than cached, so a changed value applies to the next walk.
	 */
	private static final BooleanProperty followSymlinksProp = new FollowSymlinksProperty();

	/** The directory that contains the git objects */
	@NotNull
	final Path objectsDir;

	@NotNull
	private final ObjectCreator objectConfig;
	private final ChannelInflateSource channelReader;
	private final ByteArrayInflateBuffer inflater;

	private final InflaterReader headerDecoder;
	private final ParseCursor headerParser;
	private final byte[] headerBytes;

	final ObjectIdFactory objectIdFactory;

	public LooseObjectReader(@NotNull Path objectsDir, @NotNull ObjectCreator objectConfig, @NotNull ObjectIdFactory objectIdFactory) {
		super(objectsDir);
		this.objectsDir = objectsDir;
		this.objectConfig = objectConfig;
		channelReader = new ChannelInflateSource();
		inflater = new ByteArrayInflateBuffer();
		headerDecoder = new InflaterReader();
		headerParser = new ParseCursor();
		// Inflating 32 bytes usually covers the whole header plus the start of the content: for
		// "blob 12\0" the header is 8 bytes, and up to 24 content bytes are left here for the copy
		// into dst.
		headerBytes = new byte[32];
		this.objectIdFactory = objectIdFactory;
	}

	/**
	 * Checks if a given object exists.
	 * 
	 * @param expectedType
	 *            If non-null, the object must also be readable with this
	 *            type to count as existing.
	 * @return True if the object is found, else false.
	 */
	public boolean hasObject(@NotNull ObjectId id, @Nullable GitObjectType expectedType) throws CorruptObjectException {
		// The file check alone answers the untyped case; a typed check inflates and parses the
		// whole object, so it costs a full read.
		Path path = resolveObjectPath(id);
		if (!Files.isRegularFile(path))
			return false;
		if (expectedType == null)
			return true; // quick

		try {
			readObject(id, expectedType);
			return true;
		} catch (TypeMismatchException e) {
			return false;
		}
	}

	public void walkObjects(@Nullable ObjectId from, @Nullable ObjectId to, @NotNull ObjectConsumer consumer) throws RefException {
		// A range needs both bounds or neither.
		Assertions.check((from == null) == (to == null));
		try {
			Set<FileVisitOption> options = followSymlinksProp.getValue() ? Collections.singleton(FileVisitOption.FOLLOW_LINKS) : Collections.emptySet();
			Files.walkFileTree(objectsDir, options, Integer.MAX_VALUE, new ObjectFileVisitor(this, from, to, consumer));
		} catch (IOException e) {
			throw new RefException(e);
		}
	}

	@Nullable
	public GitObject readObject(@NotNull ObjectId id, @Nullable GitObjectType expectedType) throws CorruptObjectException, TypeMismatchException {
		Path file = resolveObjectPath(id);
		try {
			return readObjectFile(file, id, expectedType);
		} catch (NoSuchFileException e) {
			// A missing file means the object is absent only if the path is still not a regular
			// file; otherwise the error is wrapped.
			if (!Files.isRegularFile(file))
				return null;
			throw new RefException(e);
		} catch (IOException e) {
			throw new RefException(e);
		}
	}

	private GitObject readObjectFile(@NotNull Path file, @NotNull ObjectId id, @Nullable GitObjectType expectedType) throws IOException, CorruptObjectException, TypeMismatchException {
		GitObject obj;
		try (SeekableByteChannel ch = Files.newByteChannel(file)) {
			try {
				channelReader.setChannel(ch);

				inflater.wrap(headerBytes, 0, headerBytes.length);
				// Binds the decoder to the open channel and to the header buffer wrapped just
				// above; the later call at the dst step continues the same inflate stream.
				headerDecoder.begin(channelReader, inflater); // pass buffer containing header bytes
				int hdrBytes = headerDecoder.inflateInto(id, headerBytes.length);
				// The result is clamped to the buffer length so that later bounds checks against
				// hdrBytes stay inside headerBytes.
				hdrBytes = Math.min(hdrBytes, headerBytes.length);

				headerParser.reset();
				GitObjectType objUndeltaedType = RawParser.parseObjectType(headerBytes, (byte) ' ', headerParser, id);
				// If parsing the type used up every inflated byte, no size or NUL follows, so the
				// header is rejected.
				if (headerParser.position >= hdrBytes)
					throw new CorruptObjectException(id, "Invalid header (too short)");
				long objSize = RawParser.parseDecimalLong(headerBytes, headerParser);

				// next() yields the index of the byte after the size and moves past it; that byte
				// must be the NUL terminator.
				if (headerBytes[headerParser.next()] != 0)
					throw new CorruptObjectException(id, "Invalid header (\\0 expected)");

				if (expectedType != null && objUndeltaedType != expectedType)
					throw new TypeMismatchException(id, objUndeltaedType, expectedType);

				// optimize for large blobs
				if (objUndeltaedType == GitObjectType.blob && objSize > objectConfig.getType()) {
					int remaining = headerParser.next();
					obj = objectConfig.createObjectFromStream(id, objUndeltaedType, new LooseObjectStreamSource(this, file, remaining), objSize);
				} else {
					// Below the limit the declared size is narrowed to int through checkedSize
					// before allocating.
					int objSize0 = ObjectCreator.checkedSize(objSize, id);

					byte[] dst = new byte[objSize0];
					int filled = 0;
					// Content already inflated into headerBytes goes to the front of dst: with 32
					// bytes inflated and an 8-byte header, 24 bytes are copied and filled starts
					// at 24.
					if (headerParser.position < hdrBytes) {
						int remaining = hdrBytes - headerParser.position;
						System.arraycopy(headerBytes, headerParser.position, dst, 0, remaining);
						filled = remaining;
					}
					inflater.wrap(dst, filled, dst.length - filled);
					// The limit is unbounded here; the wrapped region of dst, sized to the
					// remaining bytes, bounds how much is inflated.
					filled += headerDecoder.inflateInto(id, Integer.MAX_VALUE);
					// Any count other than the declared size, short or otherwise, marks the object
					// as corrupt.
					if (filled != objSize0)
						throw new CorruptObjectException(id, "Expected " + objSize + " bytes, but read only " + filled + " bytes");
					obj = objectConfig.createObject(id, objUndeltaedType, dst);
				}
			} catch (CorruptObjectException | TypeMismatchException e) {
				// The format check only adds a debug log line; the original exception is still the
				// one thrown.
				checkLooseFormat(ch, id);
				throw e;
			}

		}

		return obj;
	}

	private void checkLooseFormat(@NotNull SeekableByteChannel ch, @NotNull ObjectId id) {
		try {
			if (ch.size() < 2)
				return;
			ByteBuffer buf = ByteBuffer.allocate(2);
			// The channel was advanced by inflating, so it is rewound to read the first two raw
			// bytes.
			ch.position(0);
			ch.read(buf);
			int b0 = buf.get(0) & 0xff;
			int b1 = buf.get(1) & 0xff;
			// Passes for a standard zlib header: compression method 8 with a small window in the
			// first byte, and both bytes read as one 16-bit number divisible by 31, e.g. 0x78 0x9c
			// = 30876 = 31 × 996.
			if ((b0 & 0x8f) == 0x08 && (((b0 << 8) + b1) % 31) == 0)
				return;
			log.debug("Loose object '" + id.name() + "' could be old, experimental object format.");
		} catch (IOException e) {
			log.debug("Loose object sanity check failed: " + e.getMessage());
		}
	}
}
