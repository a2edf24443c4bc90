package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the review comments of a repository.
 */
public final class HostingReviews {
    private HostingReviews() {
    }

    /** The review comment store of the repository, or {@code null} when it has no git directory to keep it in. */
    @Nullable
    public static HostingExtension getExtension(@NotNull Repository2 repository) {
        final Path dir = repository.getCommonDir();
        return dir != null ? new HostingExtension(dir.resolve("norterex").resolve("reviews.json"), repository.getRefMap()) : null;
    }

    /**
     * The review comments of the repository that match all given filters; a {@code null} or empty filter matches all.
     */
    @NotNull
    public static Collection<ReviewAuthorRecord> queryRecords(@Nullable ObjectId commit, @Nullable FilePath path, @Nullable String authorEmail,
                                                              @NotNull Set ids, @Nullable Date since, @NotNull Repository2 repository)
            throws GitException {
        final List<ReviewAuthorRecord> result = new ArrayList<>();
        final HostingExtension extension = getExtension(repository);
        if (extension == null) {
            return result;
        }
        for (ReviewAuthorRecord record : extension.readRecords()) {
            if ((commit == null || commit.name().equals(record.getCommit()))
                    && (path == null || path.getPath().equals(record.getPath()))
                    && (authorEmail == null || Objects.equals(authorEmail, record.getAuthor().getEmail()))
                    && (ids.isEmpty() || ids.contains(record.getId()))
                    && (since == null || !record.getAuthor().getDate().before(since))) {
                result.add(record);
            }
        }
        return result;
    }
}
