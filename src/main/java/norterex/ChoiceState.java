package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The listeners of a source, told when it changes or when one of its choices is selected.
 */
public final class ChoiceState<T> {
    /**
     * A copy-on-write list lets listeners add or remove themselves during fire; the loop goes over
     * the list as it was when the loop began.
     */
    private final List<SourceChangeListener<T>> listeners = new CopyOnWriteArrayList<>();

    public void add(@NotNull SourceChangeListener<T> listener) {
        listeners.add(listener);
    }

    public void addListener(@NotNull SourceChangeListener<T> listener) {
        add(listener);
    }

    public void remove(@NotNull SourceChangeListener<T> listener) {
        listeners.remove(listener);
    }

    public void fire(@NotNull T source) {
        for (SourceChangeListener<T> listener : listeners) {
            listener.notifyChanged(source);
        }
    }

    public void fireChanged(@NotNull T source) {
        fire(source);
    }

    /** Tells the listeners which choice is now selected. */
    public void select(@NotNull T choice) {
        // Listeners get the same call as for a change and cannot tell the two apart.
        fire(choice);
    }
}
