package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A push the user started: the branches it pushes per repository; pushes of one repository are prepared one at a time.
 */
public final class PushJob {
    private static final Map<Object, Object> LOCKS = new ConcurrentHashMap<>();

    @NotNull
    private final Executor executor;
    @Nullable
    private Database<Object, Object> bindings;

    public PushJob(@NotNull RefreshSink queue, @NotNull Executor executor, @NotNull AppSettings settings, @NotNull UiContext ui) {
        this.executor = executor;
    }

    /** Sets the branches (with their commits) to push, keyed by repository. */
    public void bind(@NotNull Database<Object, Object> bindings) {
        this.bindings = bindings;
    }

    /** The commit at which the branch of the repository is to be pushed, null for its current tip. */
    @Nullable
    public ObjectId getCommit(@NotNull RepoRef repository, @NotNull Branch branch) {
        if (bindings != null) {
            for (Object value : bindings.get(repository.getKey())) {
                if (value instanceof BranchBinding binding && binding.branch().equals(branch)) {
                    return binding.commit();
                }
            }
        }
        return null;
    }

    @NotNull
    public Object lockFor(@NotNull RepoRef repository) {
        return LOCKS.computeIfAbsent(repository.getKey(), key -> new Object());
    }

    /**
     * Runs the action in the background while holding the lock, so that no other push of the repository is prepared
     * meanwhile; without a Git executable (no version) it tells the user instead.
     */
    public void runLocked(@NotNull Object lock, @NotNull Runnable action, @Nullable String gitVersion, @NotNull UiContext owner) {
        if (gitVersion == null) {
            UiThread.runLater(() -> Dialogs.showError("stdPushNoGit", "Push", "Git is not available.",
                    "The Git executable could not be run. Please check its path in the Preferences.", false, owner), owner);
            return;
        }
        executor.execute(() -> {
            synchronized (lock) {
                action.run();
            }
        });
    }
}
