/*
 * Reads and resolves a repository's refs straight from disk and holds no refs between calls, so
 * each query walks the loose ref files and the packed-refs file again. The private visit method is
 * the walk behind both snapshot and scanRefs. It reports every readable loose ref, then every
 * packed ref, then the unparsed packed-refs lines, so a caller that keeps the first of each name
 * keeps the loose one. Lookups by name go through readLoose, which picks the worktree or the
 * shared directory, and fall back to the packed refs. Symbolic refs are resolved by following a
 * chain of loose files that ends in a loose or packed object ref.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of a repository stored as files: loose ref files below the Git directories and the packed-refs file.
 */
final class FileRefDatabase extends AbstractRefDatabase {
    /**
     * Bounds how far resolve follows symbolic refs: only calls at depths 0 to 4 read a target, so
     * a chain is followed through at most five files, and a cycle such as A to B to A stops there
     * instead of recursing forever.
     */
    private static final int MAX_SYMBOLIC_DEPTH = 5;

    @NotNull
    private final Path gitDir;
    @NotNull
    private final Path commonDir;
    @NotNull
    private final PackedRefsReader reader;
    @NotNull
    private final ObjectIdFactory format;

    FileRefDatabase(@NotNull Path gitDir, @NotNull Path commonDir, @NotNull PackedRefsReader reader, @NotNull ObjectIdFactory format) {
        this.gitDir = gitDir;
        this.commonDir = commonDir;
        this.reader = reader;
        this.format = format;
    }

    /** Whether the ref belongs to a worktree rather than being shared by all worktrees. */
    static boolean isFlaggedPath(@NotNull String refName) {
        // Decides the directory readLoose reads from: HEAD, any name outside refs/ and the three
        // per-worktree namespaces come from gitDir (e.g. refs/bisect/bad), while a name such as
        // refs/heads/main comes from commonDir.
        return !refName.startsWith("refs/") || refName.startsWith("refs/worktree/") || refName.startsWith("refs/bisect/")
                || refName.startsWith("refs/rewritten/");
    }

    @NotNull
    @Override
    public RefDatabaseSnapshot snapshot() throws RefException {
        final List<ObjectRef> loose = new ArrayList<>();
        final List<ObjectRef> packed = new ArrayList<>();
        final List<SymbolicRef> symbolic = new ArrayList<>();
        final List<String> comments = new ArrayList<>();
        visit(new CollectingRefSink(this, loose, packed, symbolic, comments));
        // Packed refs go in first and loose ones overwrite them, so a name found in both keeps the
        // loose value; the insertion order is then replaced by the sort by name.
        final Map<String, ObjectRef> byName = new LinkedHashMap<>();
        for (ObjectRef ref : packed) {
            byName.put(ref.getName(), ref);
        }
        for (ObjectRef ref : loose) {
            byName.put(ref.getName(), ref);
        }
        final List<ObjectRef> refs = new ArrayList<>(byName.values());
        refs.sort(Comparator.comparing(ObjectRef::getName));
        for (SymbolicRef ref : symbolic) {
            resolve(ref, 0);
        }
        symbolic.sort(Comparator.comparing(SymbolicRef::getRefName));
        // The counts are the sizes of the raw lists, taken before names were merged, so a ref that
        // is both loose and packed counts once in each.
        return new RefDatabaseSnapshot(refs, symbolic, comments, loose.size(), packed.size());
    }

    @Override
    public void scanRefs(@NotNull String prefix, boolean singleRef, @NotNull RefProcessor processor) {
        // Because visit reports loose refs before packed ones, keeping only the first of each name
        // passes on the loose value; comments are forwarded unfiltered.
        final Set<String> seen = new HashSet<>();
        final RefForwarder forwarder = new RefForwarder(this, processor);
        visit(new StoredRefVisitor() {
            @Override
            public void visitRef(@NotNull ObjectRef ref) {
                if (matches(ref.getName()) && seen.add(ref.getName())) {
                    forwarder.visitRef(ref);
                }
            }

            @Override
            public void visitPeeledRef(@NotNull ObjectRef ref) {
                if (matches(ref.getName()) && seen.add(ref.getName())) {
                    forwarder.visitPeeledRef(ref);
                }
            }

            @Override
            public void visitSymbolicRef(@NotNull SymbolicRef ref) {
                if (matches(ref.getRefName()) && seen.add(ref.getRefName())) {
                    // Resolved before forwarding so the processor sees the object id it points to,
                    // when one is found.
                    resolve(ref, 0);
                    forwarder.visitSymbolicRef(ref);
                }
            }

            @Override
            public void visitComment(@NotNull String comment) {
                forwarder.visitComment(comment);
            }

            // a single ref is passed on only if singleRef is set, else only refs below the prefix
            private boolean matches(@NotNull String name) {
                // With prefix refs/heads/ and singleRef false, refs/heads/main passes and
                // refs/heads/ itself does not; with singleRef true the exact name passes as well.
                return name.startsWith(prefix) && (singleRef || name.length() > prefix.length());
            }
        });
    }

    @Nullable
    @Override
    public StoredRef findRef(@NotNull String refName) {
        // Loose files win over packed-refs; a loose object ref is returned as read, without
        // looking at any packed entry of the same name.
        final StoredRef ref = readLoose(refName);
        if (ref instanceof SymbolicRef symbolicRef) {
            resolve(symbolicRef, 0);
            // a symbolic ref to a branch without commits, e.g. HEAD after git init, points to no ref yet
            return symbolicRef.getObjectId() != null ? symbolicRef : null;
        }
        if (ref != null) {
            return ref;
        }
        // Each lookup asks the reader for the packed refs and scans them in order, so finding a
        // name takes linear time.
        for (ObjectRef packed : readPacked().getRefs()) {
            if (packed.getName().equals(refName)) {
                return packed;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Branch resolveObject(@NotNull String longName) throws RefException {
        final StoredRef ref = readLoose(longName);
        // Only a loose symbolic file gives a result: the branch is named by the ref's target,
        // since getName on a SymbolicRef is the name resolve reads next. Object refs and packed
        // refs give null.
        return ref instanceof SymbolicRef symbolicRef ? Branch.create(symbolicRef.getName()) : null;
    }

    @Nullable
    @Override
    public ApiPair resolveRef(@NotNull String name, boolean fullResolve) {
        final StoredRef ref = findRef(name);
        if (ref == null) {
            return null;
        }
        final StoredRef target = fullResolve ? ref.getLeaf() : ref;
        // Without fullResolve, a symbolic ref reports the name it points to; e.g. HEAD holding
        // ref: refs/heads/main gives refs/heads/main. Otherwise the chosen ref's own name is used.
        // A symbolic ref that did not resolve never gets here, because findRef returns null for
        // it.
        final String targetName = target instanceof SymbolicRef symbolicRef && !fullResolve ? symbolicRef.getName() : target.getRefName();
        return new ApiPair<>(targetName, target.getObjectId());
    }

    @Override
    public boolean hasRefs() {
        return false;
    }

    @Override
    public void close() {
        // the files are read anew on each access, nothing stays open
    }

    private void resolve(@NotNull SymbolicRef ref, int depth) {
        if (depth >= MAX_SYMBOLIC_DEPTH) {
            return;
        }
        // The target is looked up loose first. A symbolic target is resolved recursively, and its
        // id is copied up only if it ended in one; no packed lookup is made for it.
        final StoredRef target = readLoose(ref.getName());
        if (target instanceof SymbolicRef symbolicTarget) {
            resolve(symbolicTarget, depth + 1);
            if (symbolicTarget.getObjectId() != null) {
                ref.update(symbolicTarget, symbolicTarget.getObjectId());
            }
            return;
        }
        // E.g. HEAD points at refs/heads/main, and main exists only in packed-refs: readLoose
        // gives null, findPacked finds main, and HEAD takes its id. If main is in neither, HEAD is
        // not updated.
        final StoredRef found = target != null ? target : findPacked(ref.getName());
        if (found != null && found.getObjectId() != null) {
            ref.update(found, found.getObjectId());
        }
    }

    @Nullable
    private ObjectRef findPacked(@NotNull String refName) {
        for (ObjectRef packed : readPacked().getRefs()) {
            if (packed.getName().equals(refName)) {
                return packed;
            }
        }
        return null;
    }

    @NotNull
    private PackedRefs readPacked() {
        return reader.readPackedRefs(commonDir, false, format);
    }

    // Reports the loose refs as refs, the packed ones as peeled refs and the unreadable lines as comments.
    private void visit(@NotNull StoredRefVisitor visitor) {
        final List<RefFileEntry> entries = new ArrayList<>();
        try {
            // When the Git directory is the common one, everything is collected once with no
            // filter. Otherwise the worktree directory is walked with TRUE and the common one with
            // FALSE.
            final boolean shared = gitDir.equals(commonDir);
            collect(gitDir, shared ? null : Boolean.TRUE, entries);
            if (!shared) {
                collect(commonDir, Boolean.FALSE, entries);
            }
        } catch (IOException e) {
            // I/O failures while listing are rethrown unchecked as RefException.
            throw new RefException(e);
        }
        for (RefFileEntry entry : entries) {
            // Files that are gone or hold no valid id parse to null and are skipped.
            final StoredRef ref = parse(entry.name(), entry.path());
            if (ref instanceof SymbolicRef symbolicRef) {
                visitor.visitSymbolicRef(symbolicRef);
            } else if (ref instanceof ObjectRef objectRef) {
                visitor.visitRef(objectRef);
            }
        }
        final PackedRefs packed = readPacked();
        for (ObjectRef ref : packed.getRefs()) {
            visitor.visitPeeledRef(ref);
        }
        for (String line : packed.getUnparsedLines()) {
            visitor.visitComment(line);
        }
    }

    private void collect(@NotNull Path dir, @Nullable Boolean filter, @NotNull List<RefFileEntry> entries) throws IOException {
        // HEAD and the extra top-level names are taken only when the filter is null or TRUE, so in
        // a worktree they come from its own directory and never from the common one; only regular
        // files count.
        final List<String> topLevel = new ArrayList<>(List.of("HEAD"));
        topLevel.addAll(additionalTopLevelRefs);
        for (String name : topLevel) {
            final Path file = dir.resolve(name);
            if ((filter == null || filter) && Files.isRegularFile(file)) {
                entries.add(new RefFileEntry(name, file));
            }
        }
        final Path refsDir = dir.resolve("refs");
        if (Files.isDirectory(refsDir)) {
            Files.walkFileTree(refsDir, new FileCollector(dir, filter, entries));
        }
    }

    @Nullable
    private StoredRef readLoose(@NotNull String refName) {
        return parse(refName, (isFlaggedPath(refName) ? gitDir : commonDir).resolve(refName));
    }

    // "ref: <target>" for a symbolic ref, else the object id in hex; null if the file is missing or invalid
    @Nullable
    private StoredRef parse(@NotNull String refName, @NotNull Path file) {
        final String content;
        try {
            final List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            // Only the first line counts, trimmed. An empty file gives an empty string, and its
            // empty hex goes through the same strict id parse as any other.
            content = lines.isEmpty() ? "" : lines.getFirst().trim();
        } catch (NoSuchFileException e) {
            return null;
        } catch (IOException e) {
            // Reading a directory fails with an IOException other than NoSuchFileException; such a
            // path, e.g. a name that is a directory below refs/, is treated as no ref. Any other
            // failure surfaces as RefException.
            if (Files.isDirectory(file)) {
                return null;
            }
            throw new RefException(e);
        }
        if (content.startsWith("ref:")) {
            // ref: refs/heads/main becomes a symbolic ref to refs/heads/main; spaces after the
            // prefix are trimmed.
            return new SymbolicRef(refName, content.substring("ref:".length()).trim());
        }
        // The hex ends at the first space if there is one, else at the first tab, else at the end
        // of the line, so any text after the id is dropped.
        final int end = content.indexOf(' ') >= 0 ? content.indexOf(' ') : content.indexOf('\t') >= 0 ? content.indexOf('\t') : content.length();
        final String hex = content.substring(0, end);
        try {
            // the null id (a worktree's HEAD while git adds it) is no valid id either
            return ObjectRef.create(refName, format.fromStringStrict(hex), null);
        } catch (InvalidObjectIdException e) {
            return null;
        }
    }
}
