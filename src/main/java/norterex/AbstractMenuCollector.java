/*
 * Collects menu items and separators in order and passes them to the subclass's appendSeparator
 * and appendItem only when build finds the menu worth showing. Callers add entries with addItem
 * and markSeparator and then call build; create wraps a MenuBuilder.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractMenuCollector {
    private final List<MenuEntry> entries = new ArrayList<>();
    private boolean hasDefaultItem;

    public abstract void appendSeparator();

    public abstract void appendItem(Command item);

    public static AbstractMenuCollector create(MenuBuilder builder) {
        return new DelegatingMenuBuilder(builder);
    }

    protected AbstractMenuCollector() {
    }

    public void build() {
        // Entries are only emitted if one of them forces it or there is more than one item to choose from.
        if (this.hasDefaultItem || this.entries.stream().filter((entry) -> {
            return entry.item != null;
        }).count() > 1L) {
            Iterator<MenuEntry> iterator = this.entries.iterator();

            while(iterator.hasNext()) {
                MenuEntry entry = iterator.next();
                if (entry.separator) {
                    this.appendSeparator();
                }

                if (entry.item != null) {
                    this.appendItem(entry.item);
                }
            }

        }
    }

    final void addItem(Command item, boolean isDefault) {
        // Once any item is added as default, this stays true, and build emits the menu whatever
        // the item count.
        this.hasDefaultItem |= isDefault;
        this.entries.add(new MenuEntry(false, item));
    }

    /**
     * A separator entry carries no item, so build does not count it. With a separator and one
     * non-default item nothing is emitted; with two items the separator and both items are.
     */
    final void markSeparator() {
        this.entries.add(new MenuEntry(true, (Command)null));
    }
}
