package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index (staging area) of a repository as read from its file, with the commit HEAD pointed to then.
 */
public final class IndexFile {
    /**
     * The first four bytes of every index file. read checks them together with the 12-byte minimum
     * length.
     */
    private static final int SIGNATURE = 0x44495243; // "DIRC"
    /**
     * This bit belongs to the extended flags word. In the main flags word the same value marks an
     * entry as extended.
     */
    private static final int SKIP_WORKTREE = 0x4000;

    @NotNull private final List<RefResult> entries;
    @Nullable private final ObjectId headId;
    private final boolean indexChanges;

    /**
     * @param indexChanges whether the index holds changes against HEAD
     */
    public IndexFile(@NotNull List<RefResult> entries, @Nullable ObjectId headId, boolean indexChanges) {
        this.entries = entries;
        this.headId = headId;
        this.indexChanges = indexChanges;
    }

    /**
     * Reads an index file of version 2, 3 or 4; a missing file is an empty index.
     */
    @NotNull
    public static IndexFile read(@NotNull Path indexFile, @NotNull ObjectIdFactory format, @Nullable ObjectId headId, boolean indexChanges) throws IOException {
        final byte[] data;
        try {
            data = Files.readAllBytes(indexFile);
        } catch (NoSuchFileException e) {
            return new IndexFile(List.of(), headId, indexChanges);
        }
        // The header is 12 bytes: signature, version and entry count, each a 4-byte big-endian
        // number.
        if (data.length < 12 || readInt(data, 0, 4) != SIGNATURE) {
            throw new IOException("Not an index file: " + indexFile);
        }
        final int version = readInt(data, 4, 4);
        final int count = readInt(data, 8, 4);
        final int idLength = format.getRawLength();
        final List<RefResult> entries = new ArrayList<>(count);
        int pos = 12;
        byte[] previous = new byte[0];
        for (int i = 0; i < count; i++) {
            final int start = pos;
            final int mode = readInt(data, pos + 24, 4);
            final ObjectId id = format.fromRawAt(data, pos + 40);
            // The stat data and mode fill 40 bytes before the id. With a 20-byte id, the flags
            // start 60 bytes into the entry.
            pos += 40 + idLength;
            final int flags = readInt(data, pos, 2);
            pos += 2;
            // The extended flags word exists only from version 3 on. In version 2 this bit is
            // ignored.
            final boolean extended = (flags & 0x4000) != 0 && version >= 3;
            final int extendedFlags = extended ? readInt(data, pos, 2) : 0;
            pos += extended ? 2 : 0;
            final byte[] name;
            if (version >= 4) {
                // the name drops a number of bytes from the end of the previous name and appends a NUL-terminated suffix
                final int[] cursor = {pos};
                // For example, a previous name "dir/a.txt" (9 bytes) with strip 5 and suffix
                // "b.txt" gives "dir/b.txt".
                final int strip = (int)readOffset(data, cursor);
                int end = cursor[0];
                while (data[end] != 0) {
                    end++;
                }
                // strip must not exceed the previous name's length, or the allocation or copies
                // below throw.
                final int keep = previous.length - strip;
                name = new byte[keep + end - cursor[0]];
                System.arraycopy(previous, 0, name, 0, keep);
                System.arraycopy(data, cursor[0], name, keep, end - cursor[0]);
                // Version 4 entries have no padding, so the next entry starts right after the NUL.
                pos = end + 1;
            }
            else {
                int end = pos;
                while (data[end] != 0) {
                    end++;
                }
                name = java.util.Arrays.copyOfRange(data, pos, end);
                // entries are padded with 1 to 8 NUL bytes to a multiple of 8
                pos = start + ((end - start + 8) & ~7);
            }
            previous = name;
            // The stage sits in bits 12 and 13 and indexes RefKind by declaration order, so
            // RefKind's first four constants must be stages 0 to 3.
            final RefKind stage = RefKind.values()[(flags >> 12) & 3];
            entries.add(new RefResult(new String(name, StandardCharsets.UTF_8), stage, mode, id, (extendedFlags & SKIP_WORKTREE) != 0));
        }
        return new IndexFile(entries, headId, indexChanges);
    }

    /**
     * @return the conflict sides the entry has stages for, null if it has no conflict
     */
    @Nullable
    public static TreeObject getTreeObject(@NotNull List<RefResult> stages) {
        boolean base = false, ours = false, theirs = false;
        for (RefResult entry : stages) {
            base |= entry.getStage() == RefKind.BASE;
            ours |= entry.getStage() == RefKind.OURS;
            theirs |= entry.getStage() == RefKind.THEIRS;
        }
        // A base stage alone, with neither side, gives null, as an empty list does.
        if (ours && theirs) {
            return TreeObject.BOTH;
        }
        if (ours) {
            return base ? TreeObject.OURS : TreeObject.OURS_ONLY;
        }
        if (theirs) {
            return base ? TreeObject.THEIRS : TreeObject.THEIRS_ONLY;
        }
        return null;
    }

    @Nullable
    public static TreeObject getTreeObject(@NotNull StatusEntry entry) {
        return entry instanceof IndexEntry indexEntry ? getTreeObject(indexEntry.getStages()) : null;
    }

    /**
     * @param withSkipWorktree whether to include the entries outside of the sparse checkout
     */
    @NotNull
    public IndexFile view(boolean withSkipWorktree) {
        if (withSkipWorktree) {
            return this;
        }
        // The filtered list is unmodifiable. Head id and change flag carry over unchanged.
        return new IndexFile(entries.stream().filter(e -> !e.isSkipWorktree()).toList(), headId, indexChanges);
    }

    @NotNull
    public List<RefResult> getEntries(boolean withSkipWorktree) {
        return view(withSkipWorktree).entries;
    }

    @NotNull
    public FileTree getView(boolean withSkipWorktree) {
        return new FileTree(view(withSkipWorktree).entries);
    }

    /** The conflict sides of the path's entries, null if it has no conflict. */
    @Nullable
    public static TreeObject treeOf(@NotNull IndexPathEntry entry) {
        return getTreeObject(entry.getStages());
    }

    @NotNull
    public IndexFile getRefs(boolean withSkipWorktree) {
        return view(withSkipWorktree);
    }

    @Nullable
    public RefResult lookup(@NotNull ContextRef path, @NotNull RefKind stage) {
        final String name = path.getPath();
        for (RefResult entry : entries) {
            if (entry.getStage() == stage && entry.getPath().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    @Nullable
    public RefResult findRef(@NotNull ContextRef path, @NotNull RefKind stage) {
        return lookup(path, stage);
    }

    /**
     * @return the entry of the path: the merged one, else the one of our side of a conflict
     */
    @Nullable
    public RefResult lookupPath(@NotNull ContextRef path) {
        final RefResult merged = lookup(path, RefKind.NORMAL);
        // A merged entry wins. A conflict falls back to our side only, never to theirs or base.
        return merged != null ? merged : lookup(path, RefKind.OURS);
    }

    @Nullable
    public ObjectId getHeadId() {
        return headId;
    }

    public boolean hasIndexChanges() {
        return indexChanges;
    }

    /**
     * Reads up to 4 bytes big-endian. With 4 bytes, a set top bit makes the int negative.
     */
    private static int readInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    /**
     * Reads a variable-length number in which each continuation adds 1 before shifting, so bytes
     * 0x80 0x00 give 128, not 0. The cursor ends past the last byte.
     */
    private static long readOffset(byte[] data, int[] cursor) {
        int b = data[cursor[0]++] & 0xff;
        long value = b & 0x7f;
        while ((b & 0x80) != 0) {
            b = data[cursor[0]++] & 0xff;
            value = ((value + 1) << 7) | (b & 0x7f);
        }
        return value;
    }
}
