/*
 * Computes reachability between commits by walking parent links read straight from commit objects
 * in the object database. Each walk is breadth-first from a set of tips. Parsed parent lists are
 * kept in a cache shared by every walk of the same instance, so a later walk over the same history
 * reads no objects again. The left and right tips must be set before collect, which splits the two
 * ancestor sets into left-only, right-only and common commits and picks the merge bases from the
 * common ones. The static isAhead, resolve and findMergeBases each run one query; the first two
 * close the database afterwards.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the commit graph between a left set of commits and a right set (the head) and sorts the
 * reachable commits into left-only, right-only, common commits and merge bases.
 */
public final class CommitCertifier {
    @NotNull
    private final ObjectDatabase objects;
    /**
     * Parent lists already parsed, by commit, in the order of the commit's parent lines; filled by
     * parents() and read by bestOf.
     */
    private final Map<ObjectId, List<ObjectId>> parentCache = new HashMap<>();
    /**
     * Tips of the left side; insertion-ordered, and addCommit can put more than one tip here.
     */
    private final Set<ObjectId> left = new LinkedHashSet<>();
    private final Set<ObjectId> right = new LinkedHashSet<>();

    private CommitCertifier(@NotNull ObjectDatabase objects) {
        this.objects = objects;
    }

    /**
     * Closes the object database this certifier reads from.
     */
    public void close() {
        objects.close();
    }

    @NotNull
    public static CommitCertifier create(@NotNull PooledRepository repo) {
        return new CommitCertifier(openObjects(repo.getRepository().getCommonDir()));
    }

    @NotNull
    public static CommitCertifier create(@NotNull CacheWalker cacheWalker, @NotNull Changes changes) {
        return new CommitCertifier(openObjects(changes.getRepository().getCommonDir()));
    }

    /**
     * @return whether {@code commit} is reachable from {@code tip}, i.e. {@code tip} is ahead of it.
     */
    public static boolean isAhead(@NotNull ObjectId tip, @NotNull ObjectId commit, @NotNull PooledRepository repo, @NotNull CancelToken cancelToken) throws GitException {
        CommitCertifier certifier = create(repo);
        try {
            // The ancestor set includes the tips themselves, so a commit counts as reachable from
            // itself and isAhead(x, x, ...) is true.
            return certifier.ancestors(List.of(tip), cancelToken).contains(commit);
        } finally {
            // Closed in finally so the database is released even when the walk throws, for example
            // on cancellation.
            certifier.objects.close();
        }
    }

    /**
     * @return the merge base closest to {@code newHead}, or null when the two commits share no history or the walk was cancelled.
     */
    @Nullable
    public static ObjectId resolve(@NotNull ObjectId newHead, @NotNull ObjectId oldHead, @NotNull Path directory, @NotNull CancelToken cancelToken) {
        // When the directory holds no .git directory, the directory itself is taken as the Git
        // directory.
        Path gitDir = directory.resolve(".git");
        CommitCertifier certifier = new CommitCertifier(openObjects(Files.isDirectory(gitDir) ? gitDir : directory));
        try {
            // mergeBases makes newHead the right side, so the first base is the one nearest
            // newHead.
            List<ObjectId> bases = certifier.mergeBases(newHead, oldHead, cancelToken);
            return bases.isEmpty() ? null : bases.getFirst();
        } catch (CancelledException e) {
            return null;
        } finally {
            certifier.objects.close();
        }
    }

    @NotNull
    public static List<ObjectId> findMergeBases(@NotNull ObjectId a, @NotNull ObjectId b, @NotNull ObjectDatabase objects, @NotNull CancelToken cancelToken) throws GitException {
        // The caller keeps ownership of objects; this certifier does not close it.
        return new CommitCertifier(objects).mergeBases(a, b, cancelToken);
    }

    public void setLeft(@NotNull ObjectId id) {
        // Replaces any earlier tips, unlike addCommit, which only adds one.
        left.clear();
        left.add(id);
    }

    public void setRight(@NotNull ObjectId id) {
        right.clear();
        right.add(id);
    }

    public void setHead(@NotNull ObjectId head) {
        setRight(head);
    }

    public void addCommit(@NotNull ObjectId id) {
        left.add(id);
    }

    public void collectCommits(@Nullable List leftOnly, @Nullable List rightOnly, @Nullable List common, boolean ordered, @NotNull CancelToken cancelToken) throws GitException {
        collect(leftOnly, rightOnly, common, null, ordered, cancelToken);
    }

    /**
     * Fills each given list; right-only commits, common commits and merge bases come ordered by their
     * distance from the right side (the head), the closest first.
     */
    public void collect(@Nullable List leftOnly, @Nullable List rightOnly, @Nullable List common, @Nullable List mergeBases, boolean ordered, @NotNull CancelToken cancelToken) throws CancelledException {
        // Both walks share parentCache, so commits reached from both sides are parsed only once.
        Set<ObjectId> leftSet = ancestors(left, cancelToken);
        Set<ObjectId> rightSet = ancestors(right, cancelToken);
        Set<ObjectId> both = new LinkedHashSet<>();
        // Iterating rightSet keeps its breadth-first order, which makes rightOnly, common and
        // mergeBases nearest-to-the-head first. Example: right tip R and left tip L both have
        // parent C, and C has parent D; rightSet is R, C, D, so rightOnly gets R and common gets C
        // then D.
        for (ObjectId id : rightSet) {
            if (leftSet.contains(id)) {
                both.add(id);
            } else if (rightOnly != null) {
                rightOnly.add(id);
            }
        }
        if (leftOnly != null) {
            // Left-only commits come in the left side's breadth-first order, nearest the left tips
            // first.
            for (ObjectId id : leftSet) {
                if (!rightSet.contains(id)) {
                    leftOnly.add(id);
                }
            }
        }
        if (common != null) {
            common.addAll(both);
        }
        if (mergeBases != null) {
            mergeBases.addAll(bestOf(both));
        }
    }

    @NotNull
    private List<ObjectId> mergeBases(@NotNull ObjectId a, @NotNull ObjectId b, @NotNull CancelToken cancelToken) throws CancelledException {
        // b becomes the left side and a the right, so the bases are ordered by distance from a.
        setLeft(b);
        setRight(a);
        List<ObjectId> bases = new ArrayList<>();
        collect(null, null, null, bases, true, cancelToken);
        return bases;
    }

    // Common commits are closed under ancestry, so a common commit is a best one when no other common commit has it as parent.
    @NotNull
    private List<ObjectId> bestOf(@NotNull Set<ObjectId> common) {
        // Each common commit was dequeued by ancestors, which calls parents on it, so the cache
        // holds its parent list.
        Set<ObjectId> covered = new LinkedHashSet<>();
        for (ObjectId id : common) {
            covered.addAll(parentCache.getOrDefault(id, List.of()));
        }
        List<ObjectId> result = new ArrayList<>();
        // Example: with common = C, D and D a parent of C, covered holds D, so only C is returned;
        // two common commits where neither is a parent of the other are both returned.
        for (ObjectId id : common) {
            if (!covered.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    @NotNull
    private Set<ObjectId> ancestors(@NotNull Collection<ObjectId> tips, @NotNull CancelToken cancelToken) throws CancelledException {
        // Tips count as their own ancestors; seen is both the result and the visited set that
        // stops a commit reached through two merge paths from being queued twice.
        Set<ObjectId> seen = new LinkedHashSet<>(tips);
        Deque<ObjectId> queue = new ArrayDeque<>(tips);
        while (!queue.isEmpty()) {
            // Checked once per dequeued commit, so a cancellation throws CancelledException in the
            // middle of the walk.
            CancelledException.check(cancelToken);
            for (ObjectId parent : parents(queue.poll())) {
                if (seen.add(parent)) {
                    queue.add(parent);
                }
            }
        }
        return seen;
    }

    @NotNull
    private List<ObjectId> parents(@NotNull ObjectId id) {
        List<ObjectId> cached = parentCache.get(id);
        if (cached != null) {
            return cached;
        }
        GitObject object = objects.open(id, GitObjectType.commit);
        // Any object that is not byte-backed is reported as corrupt instead of being parsed.
        if (!(object instanceof ByteArrayObject)) {
            throw new CorruptObjectException(id, "not a commit");
        }
        byte[] data = ((ByteArrayObject) object).getData();
        // A 64-character name means a SHA-256 id, so parent ids are parsed with the same hash kind
        // as the commit.
        ObjectIdFactory factory = id.name().length() == 64 ? ObjectIdFactory.SHA256 : ObjectIdFactory.SHA1;
        List<ObjectId> parents = new ArrayList<>(2);
        int pos = 0;
        // Scans header lines only: the loop stops at the first empty line, which ends the headers,
        // or at the end of the data.
        while (pos < data.length && data[pos] != '\n') {
            int end = pos;
            while (end < data.length && data[end] != '\n') {
                end++;
            }
            String line = new String(data, pos, end - pos, StandardCharsets.US_ASCII);
            if (line.startsWith("parent ")) {
                // substring(7) drops the 7-character "parent " prefix.
                parents.add(factory.fromString(line.substring(7).trim()));
            }
            // Skips the newline; when the last line has none, pos passes data.length and the loop
            // ends.
            pos = end + 1;
        }
        // A root commit's empty list is cached too, so its object is not read again.
        parentCache.put(id, parents);
        return parents;
    }

    @NotNull
    private static ObjectDatabase openObjects(@NotNull Path gitDir) {
        return new ObjectDatabase(ObjectDatabase.resolveObjectsDir(gitDir), ObjectReplacements.NONE, ObjectIdFactory.SHA1, AccessGuard.NOOP);
    }
}
