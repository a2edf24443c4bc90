package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tells its listeners when the diff a view shows has been loaded anew.
 */
public final class LogEventSource {
    private final List<Runnable> listeners = new ArrayList<>();

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    void fire() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
