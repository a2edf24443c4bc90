package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a log of a git directory is queried for: the named revisions of its source that pass the log filter.
 */
final class LogQuery {
    @NotNull
    private final RevisionSource source;
    @Nullable
    private final Predicate<ObjectId> filter;

    private LogQuery(@NotNull RevisionSource source, @Nullable Predicate<ObjectId> filter) {
        this.source = source;
        this.filter = filter;
    }

    @NotNull
    static LogQuery create(@NotNull RevisionSource source, @Nullable Predicate<ObjectId> filter, @NotNull Path gitDir) {
        return new LogQuery(source, filter);
    }

    /** The ids the log starts from besides the refs. */
    @NotNull
    Set<ObjectId> getSelectedIds() {
        Set<ObjectId> ids = new HashSet<>();
        for (ObjectId id : source.getIds()) {
            if (filter == null || filter.test(id)) {
                ids.add(id);
            }
        }
        return ids;
    }
}
