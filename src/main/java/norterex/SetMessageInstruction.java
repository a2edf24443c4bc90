package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the commit of a {@link RebaseTodoEntry} a new message.
 */
public final class SetMessageInstruction {
    @NotNull
    private final String message;

    public SetMessageInstruction(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public String getMessage() {
        return message;
    }
}
