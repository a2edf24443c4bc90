/*
 * Immutable key wrapping a command id. Equality, hash code and string form all come from the id
 * alone, so two keys made by of with the same id are interchangeable as map keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The id under which a command is registered, with its label and shortcut.
 */
public final class CommandKey {
    @NotNull
    private final String id;

    private CommandKey(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public static CommandKey of(@NotNull String id) {
        return new CommandKey(id);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommandKey key && key.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
