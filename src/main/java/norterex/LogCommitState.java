package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit selected in a log: the repository entry it belongs to and its data, loaded on first use.
 */
public final class LogCommitState implements ChangeQuery {
    @Nullable
    private final Ref ref;
    @NotNull
    private final Supplier<CommitData> loader;
    @Nullable
    private CommitData data;

    public LogCommitState(@Nullable Ref ref, @NotNull Supplier<CommitData> loader) {
        this.ref = ref;
        this.loader = loader;
    }

    @Nullable
    public Ref getRef() {
        return ref;
    }

    /** The commit's data, loaded anew if {@code reload} or not loaded yet. */
    @NotNull
    public synchronized CommitData loadCommitData(boolean reload) {
        if (reload || data == null) {
            data = loader.get();
        }
        return data;
    }
}
