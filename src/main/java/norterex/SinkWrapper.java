/*
 * Decorates a TextSink and returns the sink to write to.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SinkWrapper {
    TextSink wrap(@NotNull TextSink sink);
}
