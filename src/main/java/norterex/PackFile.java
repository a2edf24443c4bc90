/*
 * Pairs a pack index with its pack data file. open derives the ".pack" path from the index path,
 * reads the index as V2 or else V1, and rejects the pair if the checksums differ. Lookups find an
 * id in the index and then read at its offset in the pack data. Each access method first runs
 * cleanup; after close, both the index and the pack data fields are null.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PackFile implements AutoCloseable {

	private final long lastModified;
	@NotNull
	private final AccessGuard cleanup;
	private ByteSource packData;
	private PackIndex index;

	@Nullable
	static PackFile open(@NotNull Path indexFile, @NotNull ObjectCreator objectConfig, @NotNull DeltaBaseCache deltaBaseCache, @NotNull ObjectIdFactory objectIdFactory, @NotNull AccessGuard cleanup, boolean crcCheck) throws RefException {
		// A missing index is an error, but a missing pack only yields null.
		if (!Files.exists(indexFile))
			throw new RefException("Pack index " + indexFile + " does not exist.");
		Path packFile = packPathFor(indexFile);
		if (packFile == null || !Files.exists(packFile))
			return null;

		try {
			PackIndex packIndex = null;

			try {
				packIndex = new PackIndexV2(indexFile, objectIdFactory);
			} catch (PackIndexException v2Exc) {
				try {
					packIndex = new PackIndexV1(indexFile, objectIdFactory);
				} catch (IOException e) { // NOSONAR
					throw v2Exc;
				}
			}

			ByteSource packData = new ByteSource(packFile, packIndex, deltaBaseCache, objectConfig, objectIdFactory, crcCheck);
			byte[] packChecksum = packData.getChecksum();
			byte[] indexChecksum = packIndex.getNameTable();
			// The checksum read from the pack must equal the one getNameTable returns from the
			// index.
			if (!Arrays.equals(indexChecksum, packChecksum))
				throw new RefException("Invalid pack '" + packFile + "': checksum mismatch with index-file");
			return new PackFile(packData, packIndex, Files.getLastModifiedTime(packFile).toMillis(), cleanup);
		} catch (IOException e) {
			throw new RefException(e);
		}
	}

	private PackFile(@NotNull ByteSource packData, @NotNull PackIndex index, long lastModified, @NotNull AccessGuard cleanup) {
		this.packData = packData;
		this.index = index;
		this.lastModified = lastModified;
		this.cleanup = cleanup;
	}

	@Override
	public void close() {
		cleanup.run();
		index.close();
		index = null;
		packData.close();
		packData = null;
	}

	public void forEach(@Nullable ObjectId from, @Nullable ObjectId to, @NotNull ObjectConsumer consumer) throws RefException {
		Assertions.check((from == null) == (to == null));
		cleanup.run();
		try {
			long pos1 = 0;
			long pos2 = index.getObjectCount() - 1;
			if (from != null && to != null) {
				Assertions.check(from.compareTo(to) <= 0);
				// A negative position encodes the insertion point as -(ins)-1, so pos1 becomes the
				// first id ≥ from: -4 gives 3.
				pos1 = index.findPosition(from);
				if (pos1 < 0)
					pos1 = -pos1 - 1;
				pos2 = index.findPosition(to);
				if (pos2 < 0)
					pos2 = -pos2 - 2;
				// When nothing lies in the range, pos2 equals pos1 - 1 and the loop runs zero
				// times.
				Assertions.check(pos2 >= pos1 - 1);
			}

			// iterate objects in the given range
			for (long i = pos1; i <= pos2; ++i) {
				ObjectId id = index.getObjectId(i);
				consumer.accept(id);
			}
		} catch (RefException e) {
			throw e;
		} catch (IOException | GitException e) {
			throw new RefException(e);
		}
	}

	public boolean contains(@NotNull ObjectId id, @Nullable GitObjectType expectedType) throws RefException {
		cleanup.run();
		try {
			long position = index.findOffset(id);
			if (position < 0)
				return false;
			if (expectedType == null)
				return true; // quick

			try {
				// A CRC of -1 is passed here, where read passes the index's stored CRC.
				packData.readAt(position, id, expectedType, -1);
				return true;
			} catch (TypeMismatchException e) {
				return false;
			}
		} catch (IOException e) {
			throw new RefException(e);
		}
	}

	@Nullable
	public GitObject read(@NotNull ObjectId id, @Nullable GitObjectType expectedType) {
		cleanup.run();
		try {
			long pos = index.findPosition(id);
			if (pos < 0)
				return null;
			long offset = index.offsetOf(pos);
			// An offset of -1 is treated as absent, like a missing id.
			if (offset == -1)
				return null;

			long crc = index.getCrc(pos);
			return packData.readAt(offset, id, expectedType, crc);
		} catch (IOException e) {
			throw new RefException(e);
		}
	}

	public long getLastModified() {
		return lastModified;
	}

	@Nullable
	private static Path packPathFor(@NotNull Path indexFile) {
		Path parent = indexFile.getParent();

		// replace the filename-suffix
		String filename = indexFile.getFileName().toString();
		int dotPos = filename.lastIndexOf(".");
		if (dotPos == -1)
			return null;
		// "pack-x.idx" becomes "pack-x.pack"; a name without a dot gives null, which open treats
		// as no pack.
		return parent.resolve(filename.substring(0, dotPos) + ".pack");
	}
}
