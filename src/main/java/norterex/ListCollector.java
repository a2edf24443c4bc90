/*
 * Sink that appends each consumed item to a list in arrival order; getItems returns that live
 * list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class ListCollector implements Sink {
    private final List items = new ArrayList();

    @Override
    public void consume(Object matched) {
        this.items.add(matched);
    }

    public List getItems() {
        return this.items;
    }
}
