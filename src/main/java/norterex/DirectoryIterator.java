package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates over the items of a collection and reports to the progress how many of them were taken.
 */
public class DirectoryIterator<T> implements Iterator<T> {
    @NotNull
    private final List<T> items;
    @NotNull
    private final Progress progress;
    private int index;

    public DirectoryIterator(@NotNull Collection<T> items, @NotNull Progress progress) {
        this.items = new ArrayList<>(items);
        this.progress = progress;
    }

    @Override
    public boolean hasNext() {
        return index < items.size();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        progress.setProgress(index, items.size());
        return items.get(index++);
    }
}
