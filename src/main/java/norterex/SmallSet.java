/*
 * Keeps a set's elements in an ArrayList of initial capacity three, so add, contains and remove
 * each scan the list with equals. add checks for a duplicate first, which keeps every element
 * unique, and iteration follows insertion order.
 */
package norterex;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A set for a few elements, kept in a list and searched linearly.
 */
public final class SmallSet<E> extends AbstractSet<E> {
  private final List<E> elements = new ArrayList<>(3);

  @Override
  public boolean add(E element) {
    if (elements.contains(element)) {
      return false;
    }
    return elements.add(element);
  }

  @Override
  public boolean contains(Object o) {
    return elements.contains(o);
  }

  @Override
  public boolean remove(Object o) {
    return elements.remove(o);
  }

  @NotNull
  @Override
  public Iterator<E> iterator() {
    return elements.iterator();
  }

  @Override
  public int size() {
    return elements.size();
  }
}
