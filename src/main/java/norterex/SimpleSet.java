package norterex;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set for few elements, kept in a list in the order they were added.
 */
final class SimpleSet<E> extends AbstractSet<E> {
    private final List<E> elements = new ArrayList<>(2);

    @Override
    public boolean add(E element) {
        if (elements.contains(element)) {
            return false;
        }
        return elements.add(element);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
