package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which commits of a repository the commit graph treats as having no parents: the shallow commits of a shallow clone,
 * or the commits a graph is limited to.
 */
public final class CommitQuery {
    @NotNull
    private final Set<ObjectId> boundary;

    private CommitQuery(@NotNull Set<ObjectId> boundary) {
        this.boundary = Collections.unmodifiableSet(new HashSet<>(boundary));
    }

    @NotNull
    public static CommitQuery of(@NotNull Set<? extends ObjectId> boundary) {
        return new CommitQuery(new HashSet<>(boundary));
    }

    @NotNull
    public static CommitQuery forIds(@NotNull Set<ObjectId> ids) {
        return of(ids);
    }

    /** The shallow commits of the repository, as listed in its {@code shallow} file. */
    @NotNull
    public static CommitQuery of(@NotNull Repository2 repository) throws GitException {
        final Path file = repository.getAdminDir().resolve("shallow");
        final Set<ObjectId> ids = new HashSet<>();
        if (Files.isRegularFile(file)) {
            try {
                for (String line : Files.readAllLines(file, StandardCharsets.US_ASCII)) {
                    if (!line.isBlank()) {
                        ids.add(repository.getRefMap().fromString(line.trim()));
                    }
                }
            } catch (IOException ex) {
                throw new GitException("Could not read " + file + ".", ex);
            }
        }
        return new CommitQuery(ids);
    }

    /** Like {@link #of(Repository2)}, from the shallow commits the repository has loaded. */
    @NotNull
    public static CommitQuery forRepository(@NotNull Repository2 repository) {
        return new CommitQuery(repository.listLooseObjects());
    }

    @NotNull
    public static CommitQuery forDirectory(@NotNull Repository2 repository) {
        return forRepository(repository);
    }

    public int getSize() {
        return boundary.size();
    }

    public boolean contains(@NotNull ObjectId id) {
        return boundary.contains(id);
    }

    /** The graph's node of the commit, null if the graph does not hold it. */
    @Nullable
    public Commit3 loadNode(@NotNull ObjectId id, @NotNull CommitGraphQuery graph) {
        return graph.find(id);
    }

    public int countParents(@NotNull Commit3 node) {
        return boundary.contains(node.getId()) ? 0 : node.getParents().length;
    }

    /** Cuts the graph at the boundary: a boundary commit keeps no parents. */
    public void accept(@NotNull Commit3 node, @NotNull CommitData commitData) {
        if (boundary.contains(node.getId())) {
            node.setParents(null, null, null);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CommitQuery other && boundary.equals(other.boundary);
    }

    @Override
    public int hashCode() {
        return boundary.hashCode();
    }
}
