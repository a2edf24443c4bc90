/*
 * Holds the id of the view last navigated to and forwards each navigation to all registered
 * listeners in registration order.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which view the user navigated to; the views listen to show themselves.
 */
public final class NavigationModel {
    /**
     * A copy-on-write list lets listeners be added while a navigation is iterating, without the
     * iteration failing.
     */
    private final List<Consumer<String>> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private volatile String current;

    public void addListener(@NotNull Consumer<String> listener) {
        listeners.add(listener);
    }

    public void navigate(@NotNull String viewId) {
        // The field is set before notifying, so a listener that calls getCurrent already sees the
        // new view.
        current = viewId;
        for (Consumer<String> listener : listeners) {
            listener.accept(viewId);
        }
    }

    @Nullable
    public String getCurrent() {
        return current;
    }
}
