/*
 * Adds deletion markers to the ref listener, plus a flush that does nothing by default.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RemovableRefListener extends RefEntryListener {

	void markDeleted(@NotNull String name);

	default void flush() {
	}

}
