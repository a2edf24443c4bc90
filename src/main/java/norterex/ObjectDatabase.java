/*
 * Combines one or more object directories into a single lookup. The constructor builds an
 * ObjectSource for the given directory and, following info/alternates files, for every directory
 * they reach. All sources share one read counter, one ObjectCreator and one DeltaBaseCache.
 * contains, open and writeRaw query the sources in creation order, so the primary directory is
 * asked first. insert writes a loose object into the primary directory only. close and release
 * close every source's packs, which each source reopens lazily on its next use.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectDatabase implements AutoCloseable {
    static final Logger log = LoggerFactory.getLogger("git.object.database");
    /**
     * Read once per call of the public constructor, so a changed property value reaches only
     * databases created afterwards.
     */
    private static final BooleanProperty verifyCrc = new VerifyCrc32Option();
    @NotNull
    private final Path objectsDir;
    /**
     * A one-element array lets every ObjectSource add to the same count through its own reference.
     */
    private final long[] readCounter;
    @NotNull
    private final ObjectSource[] sources;

    public static Path resolveObjectsDir(@NotNull Path localGitDir) {
        return localGitDir.resolve("objects");
    }

    public ObjectDatabase(@NotNull Path objectsDir, @NotNull ObjectReplacements replacements, ObjectIdFactory idFactory, @NotNull AccessGuard addIgnore) {
        this(objectsDir, replacements, 67108864, verifyCrc.getValue(), idFactory, addIgnore);
    }

    ObjectDatabase(@NotNull Path objectsDir, @NotNull ObjectReplacements replacements, int cacheSize, boolean verifyCrcOnRead, @NotNull ObjectIdFactory idFactory, @NotNull AccessGuard addIgnore) {
        this.readCounter = new long[1];
        ObjectCreator cache = new ObjectCreator(cacheSize, addIgnore);
        DeltaBaseCache readContext = new DeltaBaseCache();
        this.objectsDir = objectsDir;
        // Source order decides which directory answers first in every lookup method.
        this.sources = createSources(objectsDir, this.readCounter, readContext, cache, verifyCrcOnRead, replacements, idFactory, addIgnore);
    }

    @Override
    public void close() {
        this.closeAll();
    }

    /**
     * Passes expectedType to each source and returns true at the first source that reports a
     * match.
     */
    public boolean contains(@NotNull ObjectId id, @Nullable GitObjectType expectedType) throws RefException {
        ObjectSource[] all = this.sources;
        int count = all.length;

        for(int i = 0; i < count; ++i) {
            ObjectSource source = all[i];
            if (source.contains(id, expectedType)) {
                return true;
            }
        }

        return false;
    }

    @NotNull
    public GitObject open(@NotNull ObjectId id, @Nullable GitObjectType expectedType) throws CorruptObjectException, MissingObjectException, TypeMismatchException {
        ObjectSource[] all = this.sources;
        int count = all.length;

        for(int i = 0; i < count; ++i) {
            ObjectSource source = all[i];
            GitObject o = source.open(id, expectedType);
            if (o != null) {
                return o;
            }
        }

        throw new MissingObjectException(id);
    }

    /**
     * A null prefix visits every object in every source, while an empty prefix visits nothing.
     */
    public void writeRaw(@Nullable byte[] prefix, @NotNull ObjectConsumer c) throws RefException {
        if (prefix == null || prefix.length >= 1) {
            ObjectSource[] all = this.sources;
            int count = all.length;

            for(int i = 0; i < count; ++i) {
                ObjectSource source = all[i];
                source.writeRaw(prefix, c);
            }
        }
    }

    public void insert(@NotNull GitObject u) throws GitException {
        // Checks every source, including alternates, so an object found only in an alternate
        // directory is not written again locally.
        if (this.contains(u.getId(), null)) {
            log.info("Object '" + u.getId() + "' already exists.");
        } else {
            LooseObjectWriter l = new LooseObjectWriter(this.objectsDir);

            l.write(u);
        }
    }

    /**
     * Same effect as close: packs are closed, but the sources stay usable and reopen their packs
     * lazily.
     */
    public void release() {
        this.closeAll();
    }

    private void closeAll() {
        ObjectSource[] all = this.sources;
        int count = all.length;

        for(int i = 0; i < count; ++i) {
            ObjectSource source = all[i];
            source.closePacks();
        }

    }

    // Collects this object directory and, transitively, all directories listed in info/alternates.
    @SneakyThrows
    private static ObjectSource[] createSources(@NotNull Path objectsDir, long[] readCounter, DeltaBaseCache readContext, ObjectCreator cache, boolean verifyCrcOnRead, ObjectReplacements replacements, ObjectIdFactory idFactory, AccessGuard addIgnore) {
        // Without an alternates file in the primary directory, the result is a single source and
        // no paths are resolved.
        if (!Files.isRegularFile(alternatesFile(objectsDir))) {
            return new ObjectSource[]{new ObjectSource(objectsDir, readCounter, readContext, cache, replacements, idFactory, verifyCrcOnRead, addIgnore)};
        } else {
            try {
                // Real paths seen so far. Add returns false for a directory already queued, which
                // stops cycles; if A lists B and B lists A, the result is A then B.
                Set knownReal = new HashSet();
                knownReal.add(realPath(objectsDir));
                List alternates = new ArrayList();
                alternates.add(objectsDir.normalize());
                List r = new ArrayList();

                // Breadth-first: each directory becomes a source before the directories it lists,
                // so nearer alternates are searched first.
                while(!alternates.isEmpty()) {
                    Path entry = (Path)alternates.removeFirst();
                    r.add(new ObjectSource(entry, readCounter, readContext, cache, replacements, idFactory, verifyCrcOnRead, addIgnore));
                    List found = readAlternates(entry);
                    Iterator it = found.iterator();

                    while(it.hasNext()) {
                        Path a = (Path)it.next();
                        if (knownReal.add(realPath(a))) {
                            alternates.add(a);
                        }
                    }
                }

                return (ObjectSource[])r.toArray((size) -> {
                    return new ObjectSource[size];
                });
            } catch (IOException e) {
                // Wraps I/O failures from path resolution or reading alternates. @SneakyThrows
                // lets this checked exception leave a method that declares none.
                throw new RefException(e);
            }
        }
    }

    @NotNull
    private static Path realPath(@NotNull Path p) throws IOException {
        Path r;
        try {
            // toRealPath follows symbolic links, so two spellings of one directory map to the same
            // key in createSources.
            r = p.toRealPath();
            if (!r.equals(NioFiles.absolutePath(p))) {
                // Only logged. The real path is still returned when it differs from the absolute
                // form.
                log.warn("toRealPath() problem for '" + p + "'");
            }
        } catch (NoSuchFileException e) {
            // A directory that does not exist keys by its own path, so a missing alternate still
            // gets a source instead of failing.
            return p;
        }

        return r;
    }

    private static List readAlternates(Path p) throws IOException {
        Path f = alternatesFile(p);
        if (!Files.isRegularFile(alternatesFile(p))) {
            return Collections.emptyList();
        } else {
            // Each line is resolved against the real path of the directory holding the file, so
            // relative entries work when that directory is reached through a link.
            Path real = realPath(p);
            List alternates = new ArrayList();

            try (BufferedReader r = Files.newBufferedReader(f)) {
                String line;
                // Every line, blank ones included, becomes a path. There is no trimming and no
                // comment handling.
                for(line = r.readLine(); line != null; line = r.readLine()) {
                    Path alt = real.resolve(line);
                    alt = alt.normalize();
                    alternates.add(alt);
                }
            }

            return alternates;
        }
    }

    @NotNull
    private static Path alternatesFile(@NotNull Path p) {
        Path r = p.resolve("info/alternates");
        return r;
    }
}
