/*
 * Reads one file of a chunked, big-endian commit-graph through random seeks. The constructor
 * checks the header, maps chunk ids in the chunk table to offsets, loads the 256-entry fanout,
 * compares recorded base checksums against the given base files and reads the trailing checksum;
 * on any failure it closes the reader. Commit indices are global across a chain: base files own
 * the lower ranges and this file owns [startIndex, endIndex). findIndex turns an id into such an
 * index and readCommit turns an index back into tree, parents, generation and time. All lookups
 * share one reader position and one scratch buffer, so calls must not overlap.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CommitGraphFile {
    private final int hashLength;
    /**
     * Scratch space of one hash length, overwritten by every id read.
     */
    private final byte[] buffer;
    /**
     * fanout[b] counts the entries in buckets 0..b, so bucket b spans [fanout[b-1], fanout[b]) and
     * fanout[255] is this file's own commit count.
     */
    private final int[] fanout;
    private final ObjectId checksum;
    /**
     * First global index held by this file; lower indices belong to the base files.
     */
    private final int startIndex;
    private final int endIndex;
    private final CommitGraphFile[] baseFiles;
    private final BigEndianReader reader;
    private final ObjectIdFactory oidFactory;
    /**
     * A value of 0 means "not found": the header sits at offset 0, so no real chunk can start
     * there.
     */
    private long oidLookupOffset;
    private long commitDataOffset;
    private long extraEdgeOffset;
    private long baseChunkOffset;

    public CommitGraphFile(Path path, CommitGraphFile[] baseFiles, ObjectIdFactory oidFactory) throws IOException {
        hashLength = oidFactory.getRawLength();
        buffer = new byte[hashLength];
        this.baseFiles = baseFiles;
        reader = BigEndianReader.open(path);
        this.oidFactory = oidFactory;

        try {
            checkEquals(0x43475048, reader.readInt());
            checkEquals(1, reader.readByte());
            int hashVersion = reader.readByte();
            // A 32-byte hash must carry hash version 2 and any other length version 1.
            checkEquals(hashLength == 32 ? 2 : 1, hashVersion);
            int chunkCount = reader.readByte();
            int baseFileCount = reader.readByte();
            long fanoutOffset = 0;
            // the chunk table has one more entry than chunks, terminated by id 0
            for (int i = 0; i < chunkCount + 1; i++) {
                // Each table entry is a 4-byte id followed by an 8-byte offset.
                int chunkId = reader.readInt();
                long offset = reader.readLong();
                if (chunkId == 0x4f494446) {
                    fanoutOffset = offset;
                } else if (chunkId == 0x4f49444c) {
                    oidLookupOffset = offset;
                } else if (chunkId == 0x43444154) {
                    commitDataOffset = offset;
                } else if (chunkId == 0x45444745) {
                    extraEdgeOffset = offset;
                } else if (chunkId == 0x42415345) {
                    baseChunkOffset = offset;
                } else if (chunkId == 0) {
                    if (i != chunkCount) {
                        throw new IOException("Unknown chunk ID 0 in middle of chunks");
                    }
                } else if (chunkId != 0x47444154 && chunkId != 0x47444132 && chunkId != 0x47444f56 && chunkId != 0x47444f32 && chunkId != 0x42494458 && chunkId != 0x42444154) {
                    throw new IOException("Unknown chunk ID '0x" + Integer.toHexString(chunkId) + "'");
                }
            }

            if (fanoutOffset == 0) {
                throw new IOException("No 'OID Fanout' chunk found");
            } else if (oidLookupOffset == 0) {
                throw new IOException("No 'OID Lookup' chunk found");
            } else if (commitDataOffset == 0) {
                throw new IOException("No 'Commit Data' chunk found");
            } else if (baseFileCount > 0 && baseChunkOffset == 0) {
                throw new IOException("No 'Base' chunk found");
            } else {
                reader.seek(fanoutOffset);
                fanout = readFanout(reader);
                if (baseChunkOffset > 0) {
                    reader.seek(baseChunkOffset);
                    verifyBaseChecksums(baseChunkOffset, baseFileCount);
                }

                // The last base file's getCommitCount already includes its own start, so the
                // counts chain up: bases with 100 and 50 commits give ranges [0,100) and
                // [100,150), and this file starts at 150.
                startIndex = baseFiles.length > 0 ? baseFiles[baseFiles.length - 1].getCommitCount() : 0;
                endIndex = startIndex + fanout[255];
                // the file's own checksum is stored in its last bytes
                byte[] rawChecksum = new byte[hashLength];
                long posOfChecksum = reader.size() - rawChecksum.length;
                reader.seek(posOfChecksum);
                reader.readFully(rawChecksum);
                checksum = oidFactory.fromRawNonNull(rawChecksum);
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Collects only this file's ids, not those of the base files, seeking to each lookup entry in
     * turn.
     */
    public Set readAllIds() throws IOException {
        Set ids = new HashSet<>();
        for (int i = 0; i < fanout[255]; i++) {
            reader.seek(offsetOf(oidLookupOffset, i, hashLength));
            ids.add(readNextOid());
        }
        return ids;
    }

    public int getCommitCount() {
        return startIndex + fanout[255];
    }

    /**
     * Returns a global index, or -1 when the id is absent. The bucket from oid.getIndex() is
     * binary-searched with offset as inclusive low bound and seenEntries as exclusive high bound;
     * the shift binds after the addition, so a bucket of 5 entries first probes entry (0+5)>>>1 =
     * 2.
     */
    public int findIndex(@NotNull ObjectId oid) throws IOException {
        int fanoutIndex = oid.getIndex();
        long start = fanoutIndex > 0 ? fanout[fanoutIndex - 1] : 0;
        int seenEntries = (int) (fanout[fanoutIndex] - start);
        if (seenEntries == 0) {
            return -1;
        } else {
            int offset = 0;
            do {
                int entryIndex = offset + seenEntries >>> 1;
                reader.seek(offsetOf(oidLookupOffset, start + entryIndex, hashLength));
                reader.readFully(buffer);
                int cmp = oid.prefixCompare(buffer, 0);
                if (cmp < 0) {
                    seenEntries = entryIndex;
                } else if (cmp == 0) {
                    return startIndex + (fanoutIndex > 0 ? fanout[fanoutIndex - 1] : 0) + entryIndex;
                } else {
                    offset = entryIndex + 1;
                }
            } while (offset < seenEntries);
            return -1;
        }
    }

    /**
     * The index must fall inside this file's own range, since it is turned into a local record
     * number without consulting the base files.
     */
    public void readCommit(int index, CommitGraphEntry into) throws IOException {
        int local = index - startIndex;
        // Each record is a tree id plus two 4-byte parents plus an 8-byte field, hashLength + 16
        // bytes; with a 20-byte hash, local record 3 starts 108 bytes into the chunk.
        reader.seek(offsetOf(commitDataOffset, local, hashLength + 16));
        ObjectId treeId = readNextOid();
        int par1 = reader.readInt();
        int par2 = reader.readInt();
        // upper 30 bits hold the generation, lower 34 bits the commit time
        long generationAndTime = reader.readLong();
        // For generation 5 and time 1000 the field is (5 << 34) | 1000: shifting by 34 gives 5 and
        // the 34-bit mask gives 1000.
        int generation = (int) (generationAndTime >> 34);
        long commitTime = generationAndTime & 17179869183L;
        ObjectId commitId = readOid(local);
        // 0x70000000 marks a missing parent
        ObjectId p1 = par1 != 1879048192 ? getOid(par1) : null;
        // a set high bit points into the extra edge list
        boolean edges = (par2 & -2147483648) == -2147483648;
        ObjectId p2 = null;
        if (par2 != 1879048192 && !edges) {
            Assertions.assertTrue(par2 >= 0);
            p2 = getOid(par2);
        }

        List extraParents;
        if (edges) {
            // The low 31 bits pick the first 4-byte entry of the edge list: par2 0x80000002 starts
            // at entry 2. Entries are read until one has its high bit set, and that bit is cleared
            // before the entry is kept.
            reader.seek(offsetOf(extraEdgeOffset, par2 & 2147483647, 4));
            List nums = new ArrayList<>();
            boolean moreEdges;
            int offsetPlus1;
            for (moreEdges = true; moreEdges; nums.add(offsetPlus1)) {
                offsetPlus1 = reader.readInt();
                if ((offsetPlus1 & -2147483648) == -2147483648) {
                    moreEdges = false;
                    offsetPlus1 &= 2147483647;
                }
            }

            extraParents = new ArrayList<>(nums.size());
            Iterator it = nums.iterator();

            while (it.hasNext()) {
                int num = ((Integer) it.next()).intValue();
                extraParents.add(getOid(num));
            }
        } else {
            extraParents = null;
        }

        into.init(commitId, treeId, generation, commitTime, p1, p2, extraParents);
    }

    public void close() {
        reader.close();
    }

    @NotNull
    public ObjectId getChecksum() {
        return checksum;
    }

    /**
     * Resolves a global index by finding the owning file and reading its lookup entry at the local
     * position.
     */
    private ObjectId getOid(int index) throws IOException {
        CommitGraphFile file = baseFileFor(index);
        return file.readOid(index - file.startIndex);
    }

    private ObjectId readOid(int index) throws IOException {
        reader.seek(offsetOf(oidLookupOffset, index, hashLength));
        reader.readFully(buffer);
        return oidFactory.fromRawNonNull(buffer);
    }

    /**
     * The base chunk lists one checksum per base file in order; baseFiles must hold at least
     * baseFileCount files in that same order.
     */
    private void verifyBaseChecksums(long chunkOffset, int baseFileCount) throws IOException {
        for (int i = 0; i < baseFileCount; i++) {
            reader.seek(offsetOf(chunkOffset, i, hashLength));
            reader.readFully(buffer);
            if (!Objects.equals(oidFactory.fromRawNonNull(buffer), baseFiles[i].checksum)) {
                throw new IOException("Inconsistent commit-graph base-file hashes");
            }
        }
    }

    private void checkEquals(int expected, int found) throws IOException {
        if (expected != found) {
            throw new IOException("Invalid value=" + found + ", expected=" + expected);
        }
    }

    private ObjectId readNextOid() throws IOException {
        reader.readFully(buffer);
        return oidFactory.fromRawNonNull(buffer);
    }

    private long offsetOf(long start, long index, int recordSize) {
        return start + index * recordSize;
    }

    /**
     * Indices at or above startIndex are taken as this file's own; lower ones are matched against
     * each base file's [startIndex, endIndex) range, and an index no base file covers raises
     * IOException.
     */
    private CommitGraphFile baseFileFor(int index) throws IOException {
        if (index >= startIndex) {
            return this;
        } else {
            CommitGraphFile[] files = baseFiles;
            int count = files.length;

            int i;
            CommitGraphFile file;
            for (i = 0; i < count; i++) {
                file = files[i];
                if (file.startIndex <= index && index < file.endIndex) {
                    return file;
                }
            }

            throw new IOException("Index " + index + " is too large.");
        }
    }

    private static int[] readFanout(BigEndianReader reader) throws IOException {
        int[] arr = new int[256];

        for (int i = 0; i < 256; i++) {
            arr[i] = reader.readInt();
        }

        return arr;
    }
}
