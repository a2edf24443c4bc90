/*
 * Callback through which menu entries are added: separators and command items.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MenuCallback {
    void addSeparator();

    void addItem(@NotNull Command command);
}
