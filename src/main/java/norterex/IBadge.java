package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A line of the details shown for a row of a ref list: a label with its value, or a separator.
 */
public interface IBadge {
    void appendTo(@NotNull TextBuilder builder);
}
