/*
 * Parses a Git index file into callbacks. walk reads the whole file into a ByteBuffer, checks the
 * header, and for each declared entry decodes times, inode, mode, size, object id, flags and path,
 * then passes them to the EntryVisitor. Paths come from readNulTerminated; in version 4 they are
 * rebuilt from the previous path with a count read by readVarint. The id width comes from the
 * ObjectIdFactory, and nothing after the last entry is read.
 */
package norterex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the entries of a Git index file (versions 2 to 4).
 */
public final class IndexWalker {
    /**
     * These are bits of the 16-bit flags word. SKIP_WORKTREE and INTENT_TO_ADD are tested against
     * the extended word instead, so sharing 0x4000 with EXTENDED is no clash.
     */
    private static final int ASSUME_VALID = 0x8000;
    private static final int EXTENDED = 0x4000;
    private static final int SKIP_WORKTREE = 0x4000;
    private static final int INTENT_TO_ADD = 0x2000;

    /** Receives each entry of the index; returns false to stop the walk. */
    @FunctionalInterface
    public interface EntryVisitor {
        boolean visit(@NotNull byte[] path, long size, @NotNull ObjectId id, boolean assumeValid, @NotNull FilePath filePath, boolean extended,
                      boolean skipWorktree, boolean intentToAdd, @NotNull ObjectType mode, long created, long modified, int stage, int ino)
                throws IOException, GitException;
    }

    private IndexWalker() {
    }

    /**
     * Passes the entries of the index file in their order to the visitor; a missing file has no entries.
     *
     * @param allStages whether the entries of unmerged paths (stage 1 to 3) are passed on too, not only those of stage 0
     */
    public static void walk(@NotNull Path indexFile, @NotNull EntryVisitor visitor, boolean allStages, @NotNull ObjectIdFactory idFactory) {
        final ByteBuffer buffer;
        try {
            buffer = ByteBuffer.wrap(Files.readAllBytes(indexFile));
        } catch (NoSuchFileException e) {
            return;
        } catch (IOException e) {
            throw new GitRuntimeException(e);
        }
        try {
            final byte[] signature = new byte[4];
            buffer.get(signature);
            final int version = buffer.getInt();
            // Anything but the DIRC signature with version 2, 3 or 4 is rejected before any entry
            // is read.
            if (!Arrays.equals(signature, new byte[] {'D', 'I', 'R', 'C'}) || version < 2 || version > 4) {
                throw new GitRuntimeException("Invalid index file " + indexFile);
            }
            final int count = buffer.getInt();
            final int idLength = idFactory.getRawLength();
            byte[] previousPath = new byte[0];
            for (int i = 0; i < count; i++) {
                final int start = buffer.position();
                // Seconds times 1000 plus nanoseconds over a million gives milliseconds: 10 s and
                // 500000000 ns become 10500.
                final long created = Integer.toUnsignedLong(buffer.getInt()) * 1000L + buffer.getInt() / 1_000_000;
                final long modified = Integer.toUnsignedLong(buffer.getInt()) * 1000L + buffer.getInt() / 1_000_000;
                // Skips the device number; the +8 below skips uid and gid.
                buffer.getInt();
                final int ino = buffer.getInt();
                final int mode = buffer.getInt();
                buffer.position(buffer.position() + 8);
                final long size = Integer.toUnsignedLong(buffer.getInt());
                final byte[] rawId = new byte[idLength];
                buffer.get(rawId);
                final int flags = buffer.getShort() & 0xffff;
                final boolean extended = (flags & EXTENDED) != 0 && version >= 3;
                final int extendedFlags = extended ? buffer.getShort() & 0xffff : 0;
                final byte[] path;
                if (version == 4) {
                    // Version 4 reuses the previous path minus strip bytes: previous "src/a.txt"
                    // with strip 5 and suffix "b.txt" gives "src/b.txt".
                    final int strip = readVarint(buffer);
                    final byte[] suffix = readNulTerminated(buffer);
                    path = new byte[previousPath.length - strip + suffix.length];
                    System.arraycopy(previousPath, 0, path, 0, previousPath.length - strip);
                    System.arraycopy(suffix, 0, path, previousPath.length - strip, suffix.length);
                } else {
                    path = readNulTerminated(buffer);
                    final int length = buffer.position() - start;
                    // Pads to a multiple of 8 bytes counted from the entry start: a 70-byte entry,
                    // terminator included, is followed by two padding bytes.
                    buffer.position(start + (length + 7) / 8 * 8);
                }
                // This update comes before the stage filter, so version 4 prefixes still chain
                // through skipped entries.
                previousPath = path;
                // The stage sits in bits 12 and 13: 0 is a merged entry, 1 to 3 are conflict
                // stages.
                final int stage = (flags >> 12) & 3;
                if (!allStages && stage != 0) {
                    continue;
                }
                if (!visitor.visit(path, size, idFactory.fromRaw(rawId), (flags & ASSUME_VALID) != 0, FilePath.of(new String(path, StandardCharsets.UTF_8)), extended,
                        (extendedFlags & SKIP_WORKTREE) != 0, (extendedFlags & INTENT_TO_ADD) != 0, ObjectType.fromMode(mode),
                        created, modified, stage, ino)) {
                    return;
                }
            }
        } catch (IOException | GitException | RuntimeException e) {
            // Truncated data, bad offsets and visitor failures end up here, and so does the
            // invalid-header error, which is rewrapped with this message.
            throw new GitRuntimeException("Failed to read index file " + indexFile + ": " + e.getMessage(), e);
        }
    }

    // The offset encoding of index version 4.
    private static int readVarint(@NotNull ByteBuffer buffer) {
        int c = buffer.get() & 0xff;
        int value = c & 0x7f;
        while ((c & 0x80) != 0) {
            c = buffer.get() & 0xff;
            // Each continuation adds one before shifting: bytes 0x81 0x00 give ((1 + 1) << 7) | 0
            // = 256, while a single byte 0x05 gives 5.
            value = ((value + 1) << 7) | (c & 0x7f);
        }
        return value;
    }

    @NotNull
    private static byte[] readNulTerminated(@NotNull ByteBuffer buffer) {
        final int start = buffer.position();
        int end = start;
        // Scans by absolute index, then reads relatively and consumes the NUL, leaving the
        // position just past it; a missing NUL runs off the buffer and throws.
        while (buffer.get(end) != 0) {
            end++;
        }
        final byte[] bytes = new byte[end - start];
        buffer.get(bytes);
        buffer.get();
        return bytes;
    }
}
