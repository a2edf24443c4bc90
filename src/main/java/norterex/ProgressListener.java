package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the listeners which row a table is to show once it has finished loading.
 */
public final class ProgressListener {
    private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull Consumer<Object> listener) {
        listeners.add(listener);
    }

    void fire(@NotNull Object row) {
        for (Consumer<Object> listener : listeners) {
            listener.accept(row);
        }
    }
}
