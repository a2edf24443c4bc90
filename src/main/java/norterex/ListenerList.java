package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The listeners of a source; firing tells each {@link SourceChangeListener} the source and runs each {@link Runnable}.
 * It may be changed while it fires.
 */
public final class ListenerList<L> implements Iterable<L> {
    /**
     * A copy-on-write list: fire walks a snapshot, so listeners added or removed while it fires
     * are only seen by the next fire.
     */
    private final List<L> listeners = new CopyOnWriteArrayList<>();

    public void add(@NotNull L listener) {
        listeners.add(listener);
    }

    public void remove(@NotNull L listener) {
        listeners.remove(listener);
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public void fire(@NotNull Object source) {
        // A listener that is both kinds is only told as a SourceChangeListener. One that is
        // neither is skipped.
        for (L listener : listeners) {
            if (listener instanceof SourceChangeListener changeListener) {
                changeListener.notifyChanged(source);
            } else if (listener instanceof Runnable runnable) {
                runnable.run();
            }
        }
    }

    public void fireChanged(@NotNull Object source) {
        fire(source);
    }

    @NotNull
    @Override
    public Iterator<L> iterator() {
        return listeners.iterator();
    }
}
