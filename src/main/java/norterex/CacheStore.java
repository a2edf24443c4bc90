package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit messages of the repositories: the one being written and, as history, the ones committed recently.
 */
public class CacheStore extends RefHistory {
    private final Map<Path, String> current = new HashMap<>();
    private final List<SourceChangeListener> listeners = new CopyOnWriteArrayList<>();

    /** The message being written in the repository, null if there is none. */
    @Nullable
    public static String load(@NotNull RepoRef repository, @NotNull CacheStore store) {
        // The map is a plain HashMap, so every access to it holds the store's monitor, as
        // storeCurrent does.
        synchronized (store) {
            return store.current.get(repository.getKey());
        }
    }

    public void addListener(@NotNull SourceChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull SourceChangeListener listener) {
        listeners.remove(listener);
    }

    /** Clearing the message is told also when none was stored: the Working Tree window keeps its message in its tab. */
    public void storeCurrent(@NotNull RepoRef repository, @Nullable String message) {
        synchronized (this) {
            // Only a non-null message equal to the stored one returns early. A null message always
            // goes on, so clearing is told even when nothing was stored.
            if (message != null && message.equals(current.get(repository.getKey()))) {
                return;
            }
            if (message != null) {
                current.put(repository.getKey(), message);
            } else {
                current.remove(repository.getKey());
            }
        }
        // Listeners are called after the lock is released, so a listener can call back into the
        // store.
        fireChanged(repository);
    }

    /** Adds the message to the history; the listeners hear of the message being written only. */
    public void storePrevious(@NotNull RepoRef repository, @NotNull String message) {
        add(repository, message);
    }

    private void fireChanged(@NotNull RepoRef repository) {
        for (SourceChangeListener listener : listeners) {
            listener.notifyChanged(repository);
        }
    }
}
