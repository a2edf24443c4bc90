/*
 * Keeps a current item and hands it to the subclass's dispatch only when it is an ItemEvent the
 * subclass accepts; any other value is still stored and returned by getItem.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes the current item on to a subclass when it accepts it.
 */
public abstract class ItemHandler {
    @Nullable
    private Object item;

    protected ItemHandler(@Nullable Object initialItem) {
        this.item = initialItem;
    }

    /**
     * The constructor only stores the initial item, so nothing is dispatched until a subclass
     * calls this, once the state its accepts and dispatch use is ready.
     */
    protected final void initialize() {
        setItem(item);
    }

    public final void setItem(@Nullable Object newItem) {
        this.item = newItem;
        if (newItem instanceof ItemEvent event && accepts(event)) {
            dispatch(newItem);
        }
    }

    @Nullable
    public final Object getItem() {
        return item;
    }

    protected abstract boolean accepts(@NotNull ItemEvent event);

    protected abstract void dispatch(@NotNull Object item);
}
