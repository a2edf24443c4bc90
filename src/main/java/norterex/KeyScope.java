package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where the commands of a tool bar layout are placed: commands and separators in order.
 */
public interface KeyScope {
    /**
     * Commands keep the order in which they are added, and null is accepted.
     */
    void add(@Nullable Command command);

    void addSeparator();

    boolean isVisible();
}
