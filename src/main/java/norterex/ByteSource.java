/*
 * Reads objects from a git pack file through one open read-only channel, after checking the "PACK"
 * magic and the minimum length. readAt calls load, which decodes the entry header and recursively
 * loads offset-delta or reference-delta bases. It then inflates the zlib data, optionally checks
 * the CRC-32 of the raw entry and applies the delta. Every result, bases included, goes into the
 * shared delta base cache keyed by this source and offset. The type code travels with the bytes in
 * CachedBytes, so a delta takes its base's type.
 */
package norterex;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data of a pack file: reads its bytes and the objects stored in it, resolving deltas against their bases.
 */
class ByteSource implements AutoCloseable {
    /**
     * Pack type codes for a delta whose base lies at a lower offset in the same pack (6) and one
     * whose base is named by object id (7).
     */
    private static final int OBJ_OFS_DELTA = 6;
    private static final int OBJ_REF_DELTA = 7;
    /**
     * Indexed by pack type code; slot 0 is not reached because load rejects every code other than
     * 1 to 4 and the two delta codes.
     */
    private static final GitObjectType[] TYPES = {null, GitObjectType.commit, GitObjectType.tree, GitObjectType.blob, GitObjectType.tag};

    @NotNull
    private final Path file;
    @NotNull
    private final FileChannel channel;
    @NotNull
    private final PackIndex index;
    @NotNull
    private final DeltaBaseCache deltaBaseCache;
    @NotNull
    private final ObjectCreator objectCreator;
    @NotNull
    private final ObjectIdFactory idFactory;
    /**
     * When false, readAt passes -1 as the CRC, so load skips checkCrc.
     */
    private final boolean crcCheck;
    private final long size;

    ByteSource(@NotNull Path file, @NotNull PackIndex index, @NotNull DeltaBaseCache deltaBaseCache, @NotNull ObjectCreator objectCreator,
               @NotNull ObjectIdFactory idFactory, boolean crcCheck) throws IOException {
        this.file = file;
        this.index = index;
        this.deltaBaseCache = deltaBaseCache;
        this.objectCreator = objectCreator;
        this.idFactory = idFactory;
        this.crcCheck = crcCheck;
        this.channel = FileChannel.open(file, StandardOpenOption.READ);
        try {
            this.size = channel.size();
            final byte[] header = new byte[4];
            // A pack needs the 12-byte header plus the trailing checksum, for example 32 bytes
            // with 20-byte ids, and must start with the four bytes "PACK".
            if (size < 12 + idFactory.getRawLength() || read(0, header, 0, 4) != 4
                    || !"PACK".equals(new String(header, StandardCharsets.US_ASCII))) {
                throw new IOException("Invalid pack file " + file);
            }
        } catch (IOException e) {
            // The channel is closed before rethrowing, because no caller gets an object it could
            // close.
            channel.close();
            throw e;
        }
    }

    public long size() {
        return size;
    }

    /** The checksum at the end of the pack. */
    @NotNull
    public byte[] getChecksum() throws IOException {
        final byte[] checksum = new byte[idFactory.getRawLength()];
        // The checksum fills the last getRawLength() bytes of the file.
        if (read(size - checksum.length, checksum, 0, checksum.length) != checksum.length) {
            throw new EOFException("Truncated pack file " + file);
        }
        return checksum;
    }

    public int read(long position) throws IOException {
        final ByteBuffer buffer = ByteBuffer.allocate(1);
        if (channel.read(buffer, position) != 1) {
            throw new EOFException("Unexpected end of pack file " + file);
        }
        // The byte comes back sign-extended, from -128 to 127, so callers mask it with 0xff.
        return buffer.get(0);
    }

    /** Reads up to {@code length} bytes at the position; returns how many were read. */
    public int read(long position, @NotNull byte[] buffer, int offset, int length) throws IOException {
        final ByteBuffer target = ByteBuffer.wrap(buffer, offset, length);
        while (target.hasRemaining()) {
            // The file position is advanced by what the target already holds, so a short read
            // resumes where it stopped; the loop ends when the buffer is full or at end of file,
            // and the count returned can then be below length.
            final int count = channel.read(target, position + target.position() - offset);
            if (count < 0) {
                break;
            }
        }
        return target.position() - offset;
    }

    /**
     * The object stored at the offset; {@code crc} is the CRC-32 the index records for its raw data, -1 when it is not
     * to be checked.
     */
    @NotNull
    public GitObject readAt(long offset, @NotNull ObjectId id, @Nullable GitObjectType expectedType, long crc) throws IOException {
        // Only the requested entry is CRC-checked; load passes -1 for every base.
        final CachedBytes raw = load(offset, id, crcCheck ? crc : -1);
        // For a delta, raw.offset holds the code of the base at the end of its chain.
        final GitObjectType type = TYPES[raw.offset];
        if (expectedType != null && expectedType != type) {
            throw new TypeMismatchException(id, type, expectedType);
        }
        return objectCreator.createObject(id, type, raw.data);
    }

    @Override
    public void close() {
        try {
            channel.close();
        } catch (IOException ignored) {
            // nothing more can be done for a file that was only read
        }
    }

    // The type code (1 to 4) and the full content of the object at the offset.
    @NotNull
    private CachedBytes load(long offset, @NotNull ObjectId id, long crc) throws IOException {
        // A hit returns already resolved bytes, so a base shared by many deltas is inflated only
        // once while it stays cached.
        final CachedBytes cached = deltaBaseCache.get(this, offset);
        if (cached != null) {
            return cached;
        }
        final int first = read(offset) & 0xff;
        // Bits 4 to 6 of the first byte hold the type; SizeDecoder continues the size varint from
        // offset + 1 and returns the position after the header.
        final int type = (first >> 4) & 7;
        final SizeDecoder sizeDecoder = new SizeDecoder(this);
        long position = sizeDecoder.readSizeVarint(first, offset + 1);
        // For a delta this is the size of the inflated delta data, not of the resulting object.
        final int dataSize = ObjectCreator.checkedSize(sizeDecoder.value, id);
        final CachedBytes base;
        if (type == OBJ_OFS_DELTA) {
            final OffsetDecoder offsetDecoder = new OffsetDecoder(this);
            position = offsetDecoder.readOffsetDelta(position);
            // The base lies that distance back: an entry at 5000 with a decoded distance of 1200
            // has its base at 3800. It is loaded under this entry's id and without a CRC check.
            base = load(offset - offsetDecoder.value, id, -1);
        } else if (type == OBJ_REF_DELTA) {
            final byte[] baseRaw = new byte[idFactory.getRawLength()];
            if (read(position, baseRaw, 0, baseRaw.length) != baseRaw.length) {
                throw new CorruptObjectException(id, "Truncated delta base in " + file);
            }
            position += baseRaw.length;
            final ObjectId baseId = idFactory.fromRawNonNull(baseRaw);
            // A negative offset means the index does not hold the base.
            final long baseOffset = index.findOffset(baseId);
            if (baseOffset < 0) {
                throw new CorruptObjectException(id, "Delta base " + baseId.name() + " not found in " + file);
            }
            base = load(baseOffset, baseId, -1);
        } else if (type >= 1 && type <= 4) {
            base = null;
        } else {
            throw new CorruptObjectException(id, "Unknown object type " + type + " in " + file);
        }

        final byte[] data = new byte[dataSize];
        final long end = inflate(position, data, id);
        if (crc != -1) {
            // The CRC covers the raw entry from its first header byte to the end of the compressed
            // data, including any delta base offset or id.
            checkCrc(offset, end, crc, id);
        }
        final CachedBytes result;
        if (base == null) {
            result = new CachedBytes(data, type);
        } else {
            // The target is sized by a varint read from the delta data and checked against the id
            // before the delta is applied to the base bytes.
            final byte[] target = new byte[ObjectCreator.checkedSize(DeltaApplier.readVarint(data), id)];
            DeltaApplier.BYTE_ARRAY.applyDelta(base.data, data, target);
            result = new CachedBytes(target, base.offset);
        }
        // Caching each resolved object lets a later delta on the same base hit the lookup at the
        // start of load.
        deltaBaseCache.put(this, offset, result.data, result.offset);
        return result;
    }

    // Inflates the zlib data at the position into the array; returns the position after the compressed data.
    private long inflate(long position, @NotNull byte[] data, @NotNull ObjectId id) throws IOException {
        final Inflater inflater = InflaterReader.createInflater();
        final byte[] input = new byte[8192];
        long next = position;
        int total = 0;
        try {
            while (!inflater.finished()) {
                if (inflater.needsInput()) {
                    // Reads at most 8192 bytes and never past the file's size; a read that yields
                    // nothing means the stream ran past the file.
                    final int count = read(next, input, 0, (int) Math.min(input.length, size - next));
                    if (count <= 0) {
                        throw new CorruptObjectException(id, "Premature end of pack file " + file);
                    }
                    next += count;
                    inflater.setInput(input, 0, count);
                }
                // once the data is complete, the rest of the stream must hold no more bytes
                final int n = total < data.length ? inflater.inflate(data, total, data.length - total) : inflater.inflate(new byte[1]);
                // Output once data is full means the stream holds more than dataSize bytes; no
                // output while neither finished nor needing input means the inflater is stuck and
                // would loop forever.
                if (n > 0 && total == data.length || n == 0 && !inflater.finished() && !inflater.needsInput()) {
                    throw new CorruptObjectException(id, "Invalid compressed data in " + file);
                }
                total += n;
            }
            // The stream finished before dataSize bytes came out.
            if (total != data.length) {
                throw new CorruptObjectException(id, "Size mismatch in " + file);
            }
            // getBytesRead counts only the compressed bytes consumed, not the read-ahead: if 8192
            // bytes were read but the stream ended after 300, the result is position + 300.
            return position + inflater.getBytesRead();
        } catch (DataFormatException e) {
            throw new CorruptObjectException(id, e.getMessage(), e);
        } finally {
            // end releases the inflater's native memory, also when inflating fails.
            inflater.end();
        }
    }

    /**
     * Reads the range from start up to but not including end in chunks of at most 8192 bytes.
     */
    private void checkCrc(long start, long end, long expected, @NotNull ObjectId id) throws IOException {
        final CRC32 crc32 = new CRC32();
        final byte[] buffer = new byte[8192];
        for (long position = start; position < end; ) {
            final int count = read(position, buffer, 0, (int) Math.min(buffer.length, end - position));
            if (count <= 0) {
                throw new EOFException("Unexpected end of pack file " + file);
            }
            crc32.update(buffer, 0, count);
            position += count;
        }
        // The value is compared with the one the index recorded; a mismatch is reported as a
        // corrupt object.
        if (crc32.getValue() != expected) {
            throw new CorruptObjectException(id, "CRC mismatch in " + file);
        }
    }
}
