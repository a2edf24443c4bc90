package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterates over the items of a collection and reports to the progress how many of them were taken;
 * as a progress itself it reports the progress within the item taken last.
 */
public class DirectoryIterator<T> implements Iterator<T>, Progress {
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

    @Override
    public void setText(@Nullable String text) {
        progress.setText(text);
    }

    @Override
    public void setProgress(long done, long max) {
        final long scale = 1000;
        final long within = max > 0 ? Math.min(scale, done * scale / max) : 0;
        progress.setProgress(Math.max(0, index - 1) * scale + within, items.size() * scale);
    }
}
