package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings the current branch up to the branch it tracks after a fetch, stashing local changes on demand.
 */
public final class ReadyOperation {
    @NotNull
    private final FetchOperation pull;
    @Nullable
    private final GlobalStashSettingsProvider stashSettings;

    private ReadyOperation(@NotNull FetchOperation pull, @Nullable GlobalStashSettingsProvider stashSettings) {
        this.pull = pull;
        this.stashSettings = stashSettings;
    }

    /** Prepares the update of {@code branch} (the current one for null) from its tracked branch. */
    @NotNull
    public static ReadyOperation create(@NotNull FetchSettings settings, @NotNull GitRepository repository, @Nullable Branch branch,
                                        @Nullable GlobalStashSettingsProvider stashSettings) throws GitException {
        return new ReadyOperation(FetchOperation.create(settings, repository, branch, null), stashSettings);
    }

    public void run(@NotNull GitRepository repository, @NotNull CommandOutputSink sink, @NotNull UiContext uiContext,
                    @NotNull CancelToken cancelToken) throws GitException {
        StashOnDemandOperation.create("Pull", repository, sink.getOutputMode(), true, true, Progress.NONE, stashSettings, uiContext,
                (option, client, outputMode, progress) -> pull.run(client, sink, uiContext, cancelToken)).run();
    }
}
