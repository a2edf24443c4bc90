package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the differs that find the changes inside lines.
 */
interface DifferProvider {
    /**
     * Each call creates a new differ that either ignores or heeds whitespace.
     */
    @NotNull
    Differ create(boolean ignoreWhitespace);
}
