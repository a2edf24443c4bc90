/*
 * Callback that receives a non-null list of items.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ItemsListener {
	void accept(@NotNull List items);
}
