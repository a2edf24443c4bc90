/*
 * Loads the saved graph once, during construction, and rewrites the whole file each time written
 * is called. Loading fills the shared nodes map, linking each line's node to its parent nodes. A
 * node's generation is set to one more than the highest generation among its parents, which only
 * works when parents come before children in the file. Writing sorts the nodes by generation so
 * that this order holds on the next load.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A node cache that keeps its commit graph in a file of the cache directory, so that it survives restarts: one commit
 * a line, its id, commit time and parent ids, parents before children.
 */
final class PersistentCache extends InMemoryCache {
    private static final String FILE_NAME = "commit-graph";

    PersistentCache(@NotNull Path cachePath, @NotNull ObjectIdFactory objectIdFactory) {
        super(CacheStorage.GRAPH, cachePath, objectIdFactory);
        load();
    }

    /** Whether the cache directory exists or can be made. */
    static boolean supports(@NotNull Path cachePath, @NotNull ObjectIdFactory objectIdFactory) {
        final Path parent = cachePath.getParent();
        // True if the cache directory exists, or if its direct parent does, since written creates
        // any missing directories. The id factory is not consulted.
        return Files.isDirectory(cachePath) || parent != null && Files.isDirectory(parent);
    }

    @Override
    protected void written(@NotNull Set<ObjectId> addedRoots) throws GitException {
        final List<Commit3> sorted = new ArrayList<>(nodes.values());
        // Nodes marked missing are not written to the file.
        sorted.removeIf(Commit3::isMissing);
        // Ascending generation keeps each parent, whose generation load sets lower than its
        // child's, ahead of that child in the file.
        sorted.sort(Comparator.comparingInt(Commit3::getGenNumber));
        final List<String> lines = new ArrayList<>(sorted.size());
        for (Commit3 node : sorted) {
            final StringBuilder line = new StringBuilder(node.getId().name()).append(' ').append(node.getCommitTime());
            for (Commit3 parent : node.getParents()) {
                line.append(' ').append(parent.getId().name());
            }
            lines.add(line.toString());
        }
        try {
            Files.createDirectories(getPath());
            // Rewrites the entire file with the current nodes, replacing the previous contents.
            Files.write(getPath().resolve(FILE_NAME), lines, StandardCharsets.US_ASCII);
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    private void load() {
        final Path file = getPath().resolve(FILE_NAME);
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.US_ASCII)) {
                final String[] fields = line.trim().split(" ");
                // Lines with fewer than two fields, such as blank lines, are skipped.
                if (fields.length < 2) {
                    continue;
                }
                // A node already created as a placeholder parent by an earlier line is reused here
                // and gets its data now.
                final Commit3 node = nodes.computeIfAbsent(idFactory.fromString(fields[0]), id -> Commit3.create(id, false));
                final Commit3[] parents = new Commit3[fields.length - 2];
                int generation = 0;
                for (int i = 0; i < parents.length; i++) {
                    parents[i] = nodes.computeIfAbsent(idFactory.fromString(fields[i + 2]), id -> Commit3.create(id, false));
                    // For example, parents at generations 2 and 5 give this node generation 6, and
                    // a node with no parents gets 1.
                    generation = Math.max(generation, parents[i].getGenNumber());
                }
                // The first and second parents are passed separately. Any further parents are
                // copied into their own array, and absent slots are passed as null.
                node.setParents(parents.length > 0 ? parents[0] : null, parents.length > 1 ? parents[1] : null,
                                parents.length > 2 ? Arrays.copyOfRange(parents, 2, parents.length) : null);
                node.setInfo(generation + 1, Long.parseLong(fields[1]), false);
            }
        } catch (IOException | RuntimeException ex) {
            // A malformed line, for example a bad id or an unparseable time, discards everything
            // loaded so far instead of keeping a partial graph.
            logError("could not read " + file + ", starting empty", ex);
            nodes.clear();
        }
    }
}
