/*
 * Immutable name and optional email of a person who can be mentioned. The name is required and the
 * email may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A person who can be mentioned in review comments.
 */
public final class CommentAuthor {
    @NotNull
    private final String name;
    @Nullable
    private final String email;

    public CommentAuthor(@NotNull String name, @Nullable String email) {
        this.name = name;
        this.email = email;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }
}
