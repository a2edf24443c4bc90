/*
 * Writes loose objects as a compressed "type size NUL content" stream, first to a temp file in the
 * objects directory and then moved atomically to the path resolved from the id. An existing target
 * ends the write and the temp file is deleted. A move that leaves no regular file is retried up to
 * 10 times with growing sleeps before failing with GitException; I/O errors become RefException.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.jetbrains.annotations.NotNull;

class LooseObjectWriter extends ObjectPathResolver {
	private static final Logger log = LoggerFactory.getLogger("git.object.loose.writer");

	public LooseObjectWriter(@NotNull Path objectsDir) {
		super(objectsDir);
	}

	public void write(@NotNull GitObject object) throws GitException {
		Path target = resolveObjectPath(object.getId());
		try {
			int tries = 10;
			for (int tryNo = 0; tryNo < tries; ++tryNo) {
				// write object to temp-file
				Path temp;
				// The temp file sits in the objects directory so the later atomic move stays
				// within one file store, which ATOMIC_MOVE needs.
				temp = Files.createTempFile(getObjectsDir(), "noz", null);
				try (OutputStream out = Files.newOutputStream(temp)) {
					Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
					DeflaterOutputStream der = new DeflaterOutputStream(out, deflater, 8192);
					writeObjectContent(object, der);
					der.finish();
				}

				// rename temp to real file
				if (Files.exists(target)) {
					// the object exists already: remove the temp file
					try {
						Files.delete(temp);
					} catch (IOException e) {
						log.error(e.getMessage());
						return;
					}
					return;
				}

				Path dir = target.getParent();
				if (!Files.isDirectory(dir))
					Files.createDirectory(dir);

				Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE);

				if (!Files.isRegularFile(target)) {
					log.error("Failed to move " + temp + " to " + target + ", retrying");

					try {
						Files.delete(temp);
					} catch (IOException e) {
						log.debug("Failed to delete " + temp + " (this may be OK): " + e.getMessage());
					}

					try {
						// Back-off doubles per attempt: 10, 20, 40 ms and so on, up to 5120 ms
						// before the tenth try.
						Thread.sleep((10) * (int) Math.pow(2, tryNo));
					} catch (InterruptedException e) { // NOSONAR
					}

					continue;
				}

				return;
			}

			throw new GitException("Failed to create object " + object.getId().name(), "File " + target + " could not be created.");
		} catch (IOException e) {
			throw new RefException(e);
		}
	}

	/**
	 * Writes the header and content, e.g. "blob 5", a NUL, then "hello". Only ByteArrayObject and
	 * BlobObject are supported; any other type throws.
	 */
	private static void writeObjectContent(@NotNull GitObject object, @NotNull OutputStream output) throws IOException, GitException {
		byte[] dataBytes;
		long dataSize;
		if (object instanceof ByteArrayObject) {
			dataBytes = ((ByteArrayObject) object).getData();
			dataSize = dataBytes.length;
		} else if (object instanceof BlobObject) {
			dataBytes = ((BlobObject) object).getContent();
			dataSize = ((BlobObject) object).getSize();
		} else {
			throw new GitRuntimeException();
		}

		byte[] typeBytes = BigEndianBytes.toAsciiBytes(object.getType().getName());

		output.write(typeBytes);
		output.write(' ');
		output.write(BigEndianBytes.toAsciiBytes(Long.toString(dataSize)));
		output.write(0);
		// A BlobObject with no in-memory content is copied from its stream in 64 KiB chunks
		// instead.
		if (dataBytes != null)
			output.write(dataBytes);
		else {
			((BlobObject) object).readWith(StreamMapper.fromOperation(input -> {
				// copy blob stream into output
				byte[] buffer = new byte[64 * 1024];
				int got = input.read(buffer);
				// Stops when read returns -1 at end of stream; a buffer of nonzero length never
				// yields 0.
				while (got > 0) {
					output.write(buffer, 0, got);
					got = input.read(buffer);
				}
				return null;
			}));
		}
	}
}
