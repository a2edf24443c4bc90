/*
 * Reads a repository's stashes from the stash reflog and serves them as named revisions, keyed by
 * commit id. create walks the reflog from its last line to its first. For each line it parses the
 * new id and the message, names the stash by its position, and reads its commit through a pooled
 * repository that stays open for the whole walk; lines that do not parse are skipped. The map
 * keeps insertion order, so getIds lists the newest stash first and getRevision looks a stash up
 * by id.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stashes of a repository as named revisions of its log, read from the stash's reflog.
 */
final class LogSourceFactory implements RevisionSource {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.source");

    @NotNull
    private final Map<ObjectId, NamedRevision> revisions;

    private LogSourceFactory(@NotNull Map<ObjectId, NamedRevision> revisions) {
        this.revisions = revisions;
    }

    @NotNull
    static LogSourceFactory create(@NotNull Path gitDir, @NotNull ContextRef configuration) throws RepositoryException {
        final Path reflog = gitDir.resolve("logs").resolve("refs").resolve("stash");
        if (!Files.isRegularFile(reflog)) {
            // Without a stash reflog the repository has no stashes, so the source is empty rather
            // than an error.
            return new LogSourceFactory(Collections.emptyMap());
        }

        final List<String> lines;
        try {
            lines = Files.readAllLines(reflog, StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new RepositoryException(gitDir, null, e.getMessage(), "Failed to read the stashes.");
        }

        final Map<ObjectId, NamedRevision> revisions = new LinkedHashMap<>();
        try (Repository2 repository = Repository2.openGitDir(gitDir, GitConfigLocations.create(System.getProperty("user.home"), null))) {
            final PooledRepository objects = new PooledRepository(repository);
            // the reflog lists the oldest stash first, stash@{0} is the last line
            for (int i = lines.size() - 1, index = 0; i >= 0; i--) {
                final String line = lines.get(i);
                final int tab = line.indexOf('\t');
                // In a reflog line the first field is the old id and the second the new one, which
                // is the stash commit; the limit of 3 keeps the rest of the line in one piece.
                final String[] ids = line.split(" ", 3);
                if (ids.length < 2 || !ObjectIdFactory.SHA1.isValid(ids[1]) && !ObjectIdFactory.SHA256.isValid(ids[1])) {
                    continue;
                }
                final ObjectId id = (ObjectIdFactory.SHA1.isValid(ids[1]) ? ObjectIdFactory.SHA1 : ObjectIdFactory.SHA256).fromString(ids[1]);
                final String message = tab >= 0 ? line.substring(tab + 1).replace('\n', ' ') : "";
                // The number is taken before the commit is read, so a stash whose commit is
                // missing still uses up its stash@{n} name and the stashes after it keep their
                // numbers.
                final String name = "stash@{" + index++ + "}";
                final NamedRevision revision = read(objects, id, name, message);
                if (revision != null) {
                    revisions.put(id, revision);
                }
            }
        }
        return new LogSourceFactory(revisions);
    }

    @Nullable
    private static NamedRevision read(@NotNull PooledRepository objects, @NotNull ObjectId id, @NotNull String name, @NotNull String message) {
        try {
            return new NamedRevision(name, message, objects.readCommit(id));
        }
        catch (MissingObjectException e) {
            LOG.warn("Skipping " + name + ": commit " + id.name() + " is missing");
            return null;
        }
    }

    @NotNull
    @Override
    public Set<ObjectId> getIds() {
        return Collections.unmodifiableSet(revisions.keySet());
    }

    @Nullable
    @Override
    public NamedRevision getRevision(@NotNull ObjectId id) {
        return revisions.get(id);
    }
}
