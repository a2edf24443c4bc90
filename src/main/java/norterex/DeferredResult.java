package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A result that becomes known later, for example once the user has answered a question; callbacks get it when it is there.
 */
public final class DeferredResult<T> {
    private final List<Consumer<? super T>> callbacks = new ArrayList<>();
    private boolean done;
    private T value;

    public void complete(T result) {
        final List<Consumer<? super T>> pending;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            value = result;
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Consumer<? super T> callback : pending) {
            callback.accept(result);
        }
    }

    public void then(@NotNull Consumer<? super T> callback) {
        synchronized (this) {
            if (!done) {
                callbacks.add(callback);
                return;
            }
        }
        callback.accept(value);
    }
}
