package norterex;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the file table of the working tree window needs to build its rows: the status of a repository.
 */
public final class SelectionModelBuilder {
    @NotNull
    private final Function<Object, RepositoryStatus> statusProvider;

    public SelectionModelBuilder(@NotNull Function<Object, RepositoryStatus> statusProvider, @NotNull FileTableState tableState,
                                 @NotNull BiFunction<Object, ObjectId, String> nameResolver) {
        this.statusProvider = statusProvider;
    }

    @Nullable
    public RepositoryStatus getStatus(@NotNull Object repository) {
        return statusProvider.apply(repository);
    }
}
