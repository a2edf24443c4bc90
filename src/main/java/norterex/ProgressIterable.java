/*
 * Wraps a list so that iterating it reports progress as done out of the list's size. The count is
 * reported in each hasNext call and increased in each next call.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates over the items and reports how many of them are done.
 */
public final class ProgressIterable<T> implements Iterable<T> {
    @NotNull
    private final List<T> items;
    @NotNull
    private final Progress progress;

    public ProgressIterable(@NotNull List<T> items, @NotNull Progress progress) {
        // The list is not copied; its size is read on each hasNext.
        this.items = items;
        this.progress = progress;
    }

    @NotNull
    @Override
    public Iterator<T> iterator() {
        final Iterator<T> iterator = items.iterator();
        return new Iterator<>() {
            private int done;

            @Override
            public boolean hasNext() {
                final boolean hasNext = iterator.hasNext();
                // Reported before each item is handed out: for three items the calls report 0/3,
                // 1/3 and 2/3, and the final hasNext reports 3/3 and returns false.
                progress.setProgress(done, items.size());
                return hasNext;
            }

            @Override
            public T next() {
                final T item = iterator.next();
                done++;
                return item;
            }
        };
    }
}
