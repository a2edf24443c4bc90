/*
 * Declares a hook that accepts a possibly null two-argument callback.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.Nullable;

interface CallbackBuilder
{
	void build (@Nullable BiConsumer callback);
}
