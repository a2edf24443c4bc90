package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a property of an action changed, by the property's name (e.g. "Enabled", "Selected", "icon").
 */
@FunctionalInterface
public interface PropertyListener {
	void propertyChanged(@NotNull String property);
}
