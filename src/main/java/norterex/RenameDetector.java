/*
 * Pairs deleted files with added files between two trees to report renames. Changes are first
 * matched by identical blob id at 100 percent. Then, if the number of pairs to try stays small
 * enough, they are matched by a line-hash histogram similarity of at least 50 percent. Each
 * deleted file serves at most one addition. Tables are kept per tree pair in a small
 * access-ordered cache shared by both lookups, which walk the trees themselves when no table is
 * cached.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the files that were renamed or copied between two trees of a repository.
 */
public final class RenameDetector {
    /**
     * Scores are percentages; a similar pair must reach at least this, since bestScore starts one
     * below it.
     */
    private static final int MIN_SIMILARITY = 50;
    /**
     * Caps unmatched additions times remaining deletions: 500 by 500 is exactly 250000 and is
     * still compared, while 501 by 500 skips the similarity pass.
     */
    private static final int MAX_COMPARISONS = 250_000;
    /**
     * Blobs over one megabyte get no histogram and so never take part in similarity matching.
     */
    private static final int MAX_BLOB_SIZE = 1024 * 1024;

    @NotNull private final Repository2 repository;
    /**
     * The third argument makes the map access-ordered, evicting the least recently used table once
     * more than 32 are held; get reorders entries, so reads also go through the synchronized
     * wrapper.
     */
    private final Map<TreePair, RenameTable> cache = Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<TreePair, RenameTable> eldest) {
            return size() > 32;
        }
    });

    private RenameDetector(@NotNull Repository2 repository) {
        this.repository = repository;
    }

    @NotNull
    public static RenameDetector create(@NotNull Repository2 repository) {
        return new RenameDetector(repository);
    }

    /**
     * Pairs the deleted with the added files of a tree walk: first those with the same blob, then those with similar
     * contents.
     *
     * @param trees the two trees the entries come from, to reuse the result of an earlier walk; null not to cache
     */
    @NotNull
    public RenameTable detect(@NotNull List entries, @Nullable TreePair trees, @NotNull CancelMonitor monitor) throws GitException {
        // A cached table is returned without looking at the entries, so the same pair must always
        // come with the same walk.
        final RenameTable cached = trees != null ? cache.get(trees) : null;
        if (cached != null) {
            return cached;
        }
        final List<TreeChangeBase> deleted = new ArrayList<>();
        final List<TreeChangeBase> added = new ArrayList<>();
        for (Object entry : entries) {
            final TreeChangeBase change = (TreeChangeBase) entry;
            // Entries without a blob id can be neither sources nor targets.
            if (change.entryId == null) {
                continue;
            }
            if (change.changeType == DiffType.DELETE) {
                deleted.add(change);
            } else if (change.changeType == DiffType.ADD) {
                added.add(change);
            }
        }

        final RenameTable table = new RenameTable();
        final Map<ObjectId, List<TreeChangeBase>> deletedByBlob = new HashMap<>();
        for (TreeChangeBase change : deleted) {
            deletedByBlob.computeIfAbsent(change.entryId, id -> new ArrayList<>()).add(change);
        }
        final List<TreeChangeBase> unmatched = new ArrayList<>();
        for (TreeChangeBase change : added) {
            // Several deletions of one blob are used in list order, one per addition; two deleted
            // copies pair with the first two additions of that blob.
            final List<TreeChangeBase> sources = deletedByBlob.get(change.entryId);
            if (sources != null && !sources.isEmpty()) {
                final TreeChangeBase source = sources.removeFirst();
                // Removing the source keeps it out of the similarity pass.
                deleted.remove(source);
                addRename(table, source, change, 100, ChangeType.RENAMED_EXACT);
            } else {
                unmatched.add(change);
            }
        }

        // The product is taken as long so that large counts cannot overflow int before the
        // comparison.
        if (!unmatched.isEmpty() && !deleted.isEmpty() && (long) unmatched.size() * deleted.size() <= MAX_COMPARISONS) {
            // Histograms are built lazily and memoized per blob, including null for unusable
            // blobs, so each blob is read at most once per call.
            final Map<ObjectId, LineHistogram> histograms = new HashMap<>();
            for (TreeChangeBase change : unmatched) {
                monitor.checkCancelled();
                final LineHistogram target = histogram(change.entryId, histograms);
                if (target == null) {
                    continue;
                }
                TreeChangeBase best = null;
                int bestScore = MIN_SIMILARITY - 1;
                for (TreeChangeBase source : deleted) {
                    final LineHistogram candidate = histogram(source.entryId, histograms);
                    final int score = candidate != null ? target.similarity(candidate) : -1;
                    // Strict greater-than keeps the first source in list order on ties; the -1
                    // given to a source without a histogram never beats the start value of 49.
                    if (score > bestScore) {
                        best = source;
                        bestScore = score;
                    }
                }
                if (best != null) {
                    deleted.remove(best);
                    // A content score of 100 between different blobs gets a type of its own, apart
                    // from an exact blob match.
                    addRename(table, best, change, bestScore, bestScore == 100 ? ChangeType.RENAMED_SIMILAR : ChangeType.RENAMED_MODIFIED);
                }
            }
        }
        // Tables are cached even when empty, so a pair with no renames is not walked again.
        if (trees != null) {
            cache.put(trees, table);
        }
        return table;
    }

    /** How the file at the path of the new tree came from another path of the old tree, null if it did not; similar renames count only if asked for. */
    @Nullable
    public RenameResult detect(@NotNull TreePair trees, @NotNull ContextRef newPath, boolean similar) throws GitException {
        final RenameTable table = renames(trees);
        final ContextRef oldPath = table.findOldPath(newPath);
        final RenameInfo info = table.findByNewPath(newPath);
        // Exact renames are always returned; others only when similar is true.
        if (oldPath == null || info == null || !similar && info.getChangeType() != ChangeType.RENAMED_EXACT) {
            return null;
        }
        return new RenameResult(oldPath, newPath, info.getSimilarity(), info.getChangeType());
    }

    /** Where the file at the path of the old tree went in the new tree, null if it was not moved. */
    @Nullable
    public RenameResult detectMove(@NotNull TreePair trees, @NotNull ContextRef oldPath) throws GitException {
        final RenameTable table = renames(trees);
        final ContextRef newPath = table.findNewPath(oldPath);
        final RenameInfo info = table.findByOldPath(oldPath);
        // Unlike detect, a move is reported whatever its type.
        return newPath != null && info != null ? new RenameResult(oldPath, newPath, info.getSimilarity(), info.getChangeType()) : null;
    }

    @NotNull
    private RenameTable renames(@NotNull TreePair trees) throws GitException {
        final RenameTable cached = cache.get(trees);
        if (cached != null) {
            return cached;
        }
        final List<TreeChangeBase> changes = new ArrayList<>();
        // Index 0 is the old tree and index 1 the new one. Only paths that are files on one side
        // and missing on the other become candidates, so modified files and type changes are never
        // renames.
        final TreeWalker walker = repository.createRevWalk(true, trees.oldTree(), trees.newTree());
        while (walker.next()) {
            final ObjectType oldMode = walker.getMode(0);
            final ObjectType newMode = walker.getMode(1);
            if (oldMode == ObjectType.MISSING && isFile(newMode)) {
                changes.add(new PathChange(walker.getPath(), walker.getId(1), DiffType.ADD));
            } else if (isFile(oldMode) && newMode == ObjectType.MISSING) {
                changes.add(new PathChange(walker.getPath(), walker.getId(0), DiffType.DELETE));
            }
        }
        // This goes through the public detect, which also caches the table under this pair; it
        // cannot be cancelled.
        return detect(changes, trees, CancelMonitor.NONE);
    }

    private static boolean isFile(@NotNull ObjectType mode) {
        return mode == ObjectType.REGULAR_FILE || mode == ObjectType.EXECUTABLE_FILE;
    }

    private static final class PathChange extends TreeChangeBase {
        PathChange(@NotNull String path, @Nullable ObjectId entryId, @NotNull DiffType changeType) {
            super(path, entryId, changeType);
        }
    }

    private static void addRename(@NotNull RenameTable table, @NotNull TreeChangeBase source, @NotNull TreeChangeBase target, int similarity, @NotNull ChangeType type) {
        final ContextRef oldPath = ContextRef.of(source.path);
        table.add(oldPath, ContextRef.of(target.path), new RenameInfo(similarity, type, oldPath, source.entryId));
    }

    @Nullable
    private LineHistogram histogram(@NotNull ObjectId blobId, @NotNull Map<ObjectId, LineHistogram> histograms) throws GitException {
        if (histograms.containsKey(blobId)) {
            return histograms.get(blobId);
        }
        final byte[] content = (byte[]) repository.readBlobWith(blobId, stream -> {
            try {
                // One byte past the limit is read so that a blob just over a megabyte is told
                // apart from one of exactly a megabyte.
                return stream.readNBytes(MAX_BLOB_SIZE + 1);
            } catch (IOException ex) {
                throw new GitException(ex);
            }
        });
        // Empty, oversized and binary blobs all map to null, which the caller treats as
        // unmatchable.
        final LineHistogram histogram = content == null || content.length == 0 || content.length > MAX_BLOB_SIZE || Repository2.isBinaryData(content)
                                        ? null : new LineHistogram(content);
        histograms.put(blobId, histogram);
        return histogram;
    }

    /** The bytes of a content by the hash of its lines (lines longer than 64 bytes count in pieces). */
    private static final class LineHistogram {
        private final Map<Integer, Integer> bytesByHash = new HashMap<>();
        private final int size;

        LineHistogram(byte[] content) {
            size = content.length;
            int start = 0;
            for (int i = 0; i < content.length; i++) {
                // A chunk ends at a newline, at 64 bytes, or at the last byte; a 150-byte line
                // without a newline hashes as chunks of 64, 64 and 22 bytes.
                if (content[i] == '\n' || i - start + 1 == 64 || i == content.length - 1) {
                    int hash = 1;
                    for (int j = start; j <= i; j++) {
                        hash = 31 * hash + content[j];
                    }
                    // Chunks with the same hash add their lengths under one key.
                    bytesByHash.merge(hash, i - start + 1, Integer::sum);
                    start = i + 1;
                }
            }
        }

        /** The share of equal content in percent of the larger of both. */
        int similarity(@NotNull LineHistogram other) {
            long common = 0;
            for (Map.Entry<Integer, Integer> entry : bytesByHash.entrySet()) {
                final Integer count = other.bytesByHash.get(entry.getKey());
                if (count != null) {
                    // For each shared hash, the smaller byte count is the part both have in
                    // common.
                    common += Math.min(count, entry.getValue());
                }
            }
            // This divides by the larger size: 80 shared bytes between files of 100 and 200 bytes
            // give 40, below the threshold. Both sizes are non-zero, since empty blobs get no
            // histogram.
            return (int) (common * 100 / Math.max(size, other.size));
        }
    }
}
