/*
 * A predicate over filter nodes that decides which ones are accepted.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeFilter {
    boolean accept(@NotNull FilterNode node);
}
