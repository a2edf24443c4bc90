package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores values by key; a value set from a control also updates the menu built for it.
 */
public interface PropertyStore {
	void set(@NotNull String key, @Nullable Object value);

	@Nullable
	String get(@NotNull String key);

	void set(@NotNull String key, @Nullable Object value, @NotNull MenuBuilder menuBuilder, @NotNull Control control);
}
