/*
 * Wraps another property store and drops two-argument writes whose key the owner's name filter
 * accepts; reads and the menu-aware write go straight to the delegate.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilteredValueStore implements PropertyStore {

	final LogModel owner;

	final PropertyStore delegate;

	FilteredValueStore(final LogModel logModel, final PropertyStore target) {
		owner = logModel;
		delegate = target;
	}

	@Override
	public void set(@NotNull final String key, @Nullable final Object value) {
		// With no name filter, every write passes; with one, a key it accepts is not stored, and
		// only rejected keys reach the delegate.
		if (owner.nameFilter != null) {
			if (owner.nameFilter.accepts(key)) {
				return;
			}
		}
		delegate.set(key, value);
	}

	@Override
	@Nullable
	public String get(@NotNull final String key) {
		return delegate.get(key);
	}

	@Override
	public void set(@NotNull final String key, @Nullable final Object value, @NotNull final MenuBuilder menuBuilder, @NotNull final Control control) {
		delegate.set(key, value, menuBuilder, control);
	}
}
