/*
 * Reads the refs of a repository from a reftable store, whose lookups report each ref to a visitor
 * callback. A full snapshot, a prefix scan and a single-name lookup each collect refs this way and
 * then resolve any symbolic refs among them by reading their targets again through read().
 * Resolution changes the symbolic ref objects in place, so callers receive refs that already carry
 * their target's object id. close() compacts the store.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of a repository that keeps them in a reftable stack.
 */
final class PackedRefsParser extends AbstractRefDatabase {
    /**
     * Caps how far resolve() follows a chain of symbolic refs; a chain that loops or runs deeper
     * than five links ends without an error, and the refs beyond the cap keep the values they were
     * read with.
     */
    private static final int MAX_SYMBOLIC_DEPTH = 5;

    @NotNull
    private final ReftableStore store;

    PackedRefsParser(@NotNull ReftableStore store) {
        this.store = store;
    }

    @NotNull
    @Override
    public RefDatabaseSnapshot snapshot() throws RefException {
        final List<ObjectRef> refs = new ArrayList<>();
        final List<SymbolicRef> symbolicRefs = new ArrayList<>();
        try {
            // An empty prefix passes every ref to the visitor, which sorts each one into one of
            // the two lists.
            store.lookupRef("", new PackedRefsParseVisitor(this, refs, symbolicRefs));
        } catch (IOException e) {
            throw new RefException(e);
        }
        for (SymbolicRef ref : symbolicRefs) {
            // Resolution runs only after the whole scan, and each symbolic ref starts at depth 0.
            resolve(ref, 0);
        }
        // Only the object refs are sorted by name; the symbolic refs keep the order the store
        // reported them in.
        refs.sort(Comparator.comparing(ObjectRef::getName));
        return new RefDatabaseSnapshot(refs, symbolicRefs, List.of(), refs.size(), symbolicRefs.size());
    }

    @Override
    public void scanRefs(@NotNull String prefix, boolean singleRef, @NotNull RefProcessor processor) {
        try {
            store.lookupRef(prefix, new PrefixRefForwarder(this, prefix, ref -> {
                final String name = ref.getRefName();
                // Unless singleRef is set, a ref whose name is exactly the prefix is skipped: for
                // the prefix "refs/heads/", only names longer than it pass.
                if (singleRef || name.length() > prefix.length()) {
                    if (ref instanceof SymbolicRef symbolicRef) {
                        resolve(symbolicRef, 0);
                    }
                    processor.processRef(ref);
                }
            }));
        } catch (IOException e) {
            throw new RefException(e);
        }
    }

    @Nullable
    @Override
    public StoredRef findRef(@NotNull String refName) {
        final StoredRef ref = read(refName);
        if (ref instanceof SymbolicRef symbolicRef) {
            resolve(symbolicRef, 0);
        }
        return ref;
    }

    @Nullable
    @Override
    public Branch resolveObject(@NotNull String longName) throws RefException {
        final RefConsumer<Branch> target = new RefConsumer<>();
        try {
            store.findRef(longName, new SingleRefConsumer(this, longName, target));
        } catch (IOException e) {
            throw new RefException(e);
        }
        return target.get();
    }

    @Nullable
    @Override
    public ApiPair resolveRef(@NotNull String name, boolean fullResolve) {
        final StoredRef ref = findRef(name);
        if (ref == null) {
            return null;
        }
        final StoredRef target = fullResolve ? ref.getLeaf() : ref;
        // Without fullResolve, a symbolic ref reports its getName() instead of its own ref name,
        // together with the object id that findRef resolved for it.
        final String targetName = target instanceof SymbolicRef symbolicRef && !fullResolve ? symbolicRef.getName() : target.getRefName();
        return new ApiPair<>(targetName, target.getObjectId());
    }

    @Override
    public boolean hasRefs() {
        return true;
    }

    @Override
    public void close() {
        store.compact();
    }

    @Nullable
    private StoredRef read(@NotNull String refName) {
        final SingleRefCapture capture = new SingleRefCapture();
        try {
            store.findRef(refName, new RefEntryListener() {
                @Override
                public void putRef(@NotNull String name, @NotNull ObjectId objectId, @Nullable ObjectId peeledId, @NotNull java.nio.file.Path source) {
                    // The store may report entries other than the one asked for; this exact-name
                    // check keeps only refName, so capture.ref stays null when that ref is absent.
                    if (name.equals(refName)) {
                        capture.putRef(name, objectId, peeledId, source);
                    }
                }

                @Override
                public void putSymRef(@NotNull String name, @NotNull String target, @NotNull java.nio.file.Path source) {
                    if (name.equals(refName)) {
                        capture.putSymRef(name, target, source);
                    }
                }
            });
        } catch (IOException e) {
            throw new RefException(e);
        }
        return capture.ref;
    }

    private void resolve(@NotNull SymbolicRef ref, int depth) {
        if (depth >= MAX_SYMBOLIC_DEPTH) {
            return;
        }
        final StoredRef target = read(ref.getName());
        // Recursing first fills in the deepest target, so each level then copies an id that is
        // already resolved.
        if (target instanceof SymbolicRef symbolicTarget) {
            resolve(symbolicTarget, depth + 1);
        }
        // A target that is missing or has no object id leaves the ref as it was read.
        if (target != null && target.getObjectId() != null) {
            ref.update(target, target.getObjectId());
        }
    }
}
