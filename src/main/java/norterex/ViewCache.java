package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Values the views of the log window compute once and share; they are dropped when what the graph shows changes.
 */
public final class ViewCache {
	private final Map<Object, Object> values = new ConcurrentHashMap<> ();

	@NotNull
	public Object get (@NotNull Object key, @NotNull Function<Object, Object> compute) {
		return values.computeIfAbsent (key, compute);
	}

	public void clear () {
		values.clear ();
	}
}
