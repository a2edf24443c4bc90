package norterex;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the file table of the working tree window needs to build its rows: the status of a repository, the kept table
 * state and the name of an entry.
 */
public final class SelectionModelBuilder {
    @NotNull
    private final Function<Object, RepositoryStatus> statusProvider;
    @NotNull
    private final FileTableState tableState;
    @NotNull
    private final BiFunction<Object, ObjectId, String> nameResolver;

    public SelectionModelBuilder(@NotNull Function<Object, RepositoryStatus> statusProvider, @NotNull FileTableState tableState,
                                 @NotNull BiFunction<Object, ObjectId, String> nameResolver) {
        this.statusProvider = statusProvider;
        this.tableState = tableState;
        this.nameResolver = nameResolver;
    }

    @Nullable
    public RepositoryStatus getStatus(@NotNull Object repository) {
        return statusProvider.apply(repository);
    }

    @NotNull
    public FileTableState getTableState() {
        return tableState;
    }

    @Nullable
    public String getEntryName(@NotNull Object repository, @NotNull ObjectId id) {
        return nameResolver.apply(repository, id);
    }
}
