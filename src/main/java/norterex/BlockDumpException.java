package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The blocks of a diff are not continuous; the message holds the blocks and lines around the gap.
 */
public class BlockDumpException extends RuntimeException {
    public BlockDumpException(@NotNull String message) {
        super(message);
    }
}
