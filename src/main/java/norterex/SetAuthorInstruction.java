package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the commit of a {@link RebaseTodoEntry} a new author.
 */
public final class SetAuthorInstruction {
    @NotNull
    private final PersonIdent author;

    public SetAuthorInstruction(@NotNull PersonIdent author) {
        this.author = author;
    }

    @NotNull
    public PersonIdent getAuthor() {
        return author;
    }
}
