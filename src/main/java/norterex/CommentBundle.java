package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Three values returned or passed together. Besides first, second and third the values are also available under
 * the names the different uses give them.
 */
public final class CommentBundle {
    @Nullable
    public final Object first;
    @Nullable
    public final Object second;
    @Nullable
    public final Object third;

    // pull request, branch and commit of a hosting target
    public final Object a;
    public final Object b;
    public final Object c;
    // service, credentials and login of a hosting connection
    public final Object service;
    public final Object api;
    @Nullable
    public final GitHubCredentials credentials;
    @Nullable
    public final String login;
    // path, name and sites of an account
    public final Object path;
    public final Object name;
    public final Object sites;
    // lines and offsets of a text range
    public final Object lines;
    public final Object startOffset;
    public final Object endOffset;
    // the item and the index of a graph cell
    public final Object linkable;
    public final Object index;

    public CommentBundle(@Nullable Object first, @Nullable Object second, @Nullable Object third) {
        this.first = a = service = api = path = lines = linkable = first;
        this.second = b = name = startOffset = index = second;
        this.third = c = sites = endOffset = third;
        credentials = second instanceof GitHubCredentials value ? value : null;
        login = third instanceof String value ? value : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommentBundle other && Objects.equals(first, other.first) && Objects.equals(second, other.second)
               && Objects.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
