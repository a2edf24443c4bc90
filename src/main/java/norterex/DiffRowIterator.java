/*
 * Turns an Iterable of DiffRow into an iterator of two-element arrays, each pairing a row with its
 * counterpart; next simply returns nextRow's array, and removal is not supported.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

final class DiffRowIterator implements Iterator {
    private final Iterator delegate;

    public DiffRowIterator(@NotNull Iterable delegate) {
        this.delegate = delegate.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.delegate.hasNext();
    }

    public DiffRow[] nextRow() {
        // An element that is not a DiffRow fails here with a ClassCastException.
        DiffRow row = (DiffRow)this.delegate.next();
        return new DiffRow[]{row, row.getCounterpart()};
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return this.nextRow();
    }
}
