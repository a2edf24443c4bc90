/*
 * Looks up objects in one object directory, first in its pack files and then in its loose object
 * store. The pack list is opened lazily on first use, kept until closePacks clears it, and sorted
 * newest first. Each successful open adds to a counter array shared with the other sources of the
 * same database. open applies the configured object replacements before searching.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ObjectSource {
    private final LooseObjectReader looseStore;
    private final Path objectsDir;
    /**
     * Shared one-element array. Only index 0 is used.
     */
    private final long[] counter;
    private final DeltaBaseCache readContext;
    private final ObjectCreator cache;
    private final ObjectReplacements replacements;
    private final ObjectIdFactory idFactory;
    private final boolean verify;
    private final AccessGuard config;
    @Nullable
    private PackFile[] packs;

    public ObjectSource(Path objectsDir, long[] counter, DeltaBaseCache readContext, ObjectCreator cache, ObjectReplacements replacements, ObjectIdFactory idFactory, boolean verify, AccessGuard config) {
        this.objectsDir = objectsDir;
        this.counter = counter;
        this.readContext = readContext;
        this.cache = cache;
        this.replacements = replacements;
        this.idFactory = idFactory;
        this.verify = verify;
        this.config = config;
        this.looseStore = new LooseObjectReader(objectsDir, cache, idFactory);
    }

    @Override
    public String toString() {
        return this.objectsDir.toString();
    }

    public boolean contains(@NotNull ObjectId id, @Nullable GitObjectType expectedType) throws RefException {
        PackFile[] all = this.loadPacks();
        int count = all.length;

        for(int i = 0; i < count; ++i) {
            PackFile pack = all[i];
            if (pack.contains(id, expectedType)) {
                return true;
            }
        }

        // Loose objects are checked only after no pack reports the id.
        return this.looseStore.hasObject(id, expectedType);
    }

    @Nullable
    public GitObject open(@NotNull ObjectId id, @Nullable GitObjectType expectedType) throws CorruptObjectException, TypeMismatchException {
        // Packs and the loose store are searched with the replaced id, not the requested one.
        ObjectId replacedId = this.replacements.replace(id);
        PackFile[] all = this.loadPacks();
        int count = all.length;

        for(int i = 0; i < count; ++i) {
            PackFile pack = all[i];
            GitObject u = pack.read(replacedId, expectedType);
            if (u != null) {
                // Counted only on success, so lookups that return null leave the counter
                // unchanged.
                this.counter[0]++;
                return u;
            }
        }

        GitObject u = this.looseStore.readObject(replacedId, expectedType);
        if (u != null) {
            this.counter[0]++;
            return u;
        } else {
            return null;
        }
    }

    public void writeRaw(@Nullable byte[] prefix, @NotNull ObjectConsumer c) throws RefException {
        ObjectId min = null;
        ObjectId max = null;
        if (prefix != null) {
            // The prefix is padded in two ways to give the lowest and highest id that can start
            // with it. Both bounds go to every pack and to the loose store.
            min = this.idFactory.fromRawPadded(prefix);
            max = this.idFactory.fromRawPaddedFF(prefix);
            // A lower bound above the upper bound means no id can match, so nothing is visited.
            if (min != null && max != null && min.compareTo(max) > 0) {
                return;
            }
        }

        PackFile[] all = this.loadPacks();
        int count = all.length;

        for(int i = 0; i < count; ++i) {
            PackFile pack = all[i];
            pack.forEach(min, max, c);
        }

        // Loose objects are visited after all packs.
        this.looseStore.walkObjects(min, max, c);
    }

    public void closePacks() {
        if (this.packs != null) {
            PackFile[] all = this.packs;
            int count = all.length;

            for(int i = 0; i < count; ++i) {
                PackFile pack = all[i];
                pack.close();
            }

            // Cleared so the next lookup rescans the pack directory and opens fresh PackFile
            // instances.
            this.packs = null;
        }

    }

    private PackFile[] loadPacks() {
        if (this.packs == null) {
            // The list is built once and then reused until closePacks runs.
            this.packs = (PackFile[])findPacks(this.objectsDir.resolve("pack"), this.readContext, this.cache, this.idFactory, this.verify, this.config).toArray((size) -> {
                return new PackFile[size];
            });
        }

        return this.packs;
    }

    // Opens all packs of the directory, newest first; on failure the packs opened so far are closed again.
    @SneakyThrows
    private static List findPacks(Path packDir, DeltaBaseCache readContext, ObjectCreator cache, ObjectIdFactory idFactory, boolean verify, AccessGuard config) {
        List r = new ArrayList();
        boolean done = false;

        try {
            if (!Files.isDirectory(packDir)) {
                return Collections.emptyList();
            }

            // Only .idx files start a pack. PackFile.open receives the index path and finds the
            // matching pack itself.
            for (Path indexFile : Streams.listChildren(packDir)) {
                if (!indexFile.getFileName().toString().endsWith(".idx")) {
                    continue;
                }

                PackFile pack;
                try {
                    pack = PackFile.open(indexFile, cache, readContext, idFactory, config, verify);
                } catch (RefException ex) {
                    String details = ex.getDetails();
                    // The new message and hint are wrapped around the original exception, and its
                    // details are appended after an empty line.
                    throw new RefException(ex, "Failed to read pack '" + indexFile + "'.", "Either the .pack-file or the .idx-file seems to be corrupted. Command line Git should report similar problems when invoking e.g. 'git show 12345678'. If this is the case, the easiest solution will be to get a fresh clone. You may also try to rename the offending .pack- and .idx-file to .pack~ and .idx~." + (details != null ? "\n\n" + details : ""));
                }

                // Null here means the index has no matching pack file. That case is logged and
                // skipped instead of failing the scan.
                if (pack == null) {
                    ObjectDatabase.log.debug("Pack file for index " + indexFile + " does not exist.");
                    continue;
                }

                r.add(pack);
            }

            // Negated comparison of last-modified times, so the newest pack comes first and is
            // searched first.
            r.sort((Comparator<PackFile>) (first, second) -> -Long.compare(first.getLastModified(), second.getLastModified()));
            // Set only after sorting succeeds. Any exception before this point closes every pack
            // already opened.
            done = true;
            return r;
        } catch (IOException e) {
            throw new RefException(e);
        } finally {
            if (!done) {
                for (PackFile pack : (List<PackFile>) r) {
                    pack.close();
                }
            }
        }
    }
}
