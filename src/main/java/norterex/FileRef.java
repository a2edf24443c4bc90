/*
 * An ignore-file pattern kept as one line of text, created only through of, with equality and hash
 * code based on that text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file pattern as written to an ignore file, e.g. {@code /build/out.txt}.
 */
public final class FileRef {
    @NotNull
    private final String text;

    @NotNull
    public static FileRef of(@NotNull String text) throws GitException {
        // Each pattern fills one line of an ignore file, so blank text or text with a line break
        // throws; "  a " passes with its spaces kept.
        if (text.isBlank() || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            throw new GitException("Invalid ignore pattern '" + text + "'");
        }
        return new FileRef(text);
    }

    private FileRef(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // Two refs with the same text are equal.
        return this == o || o instanceof FileRef other && text.equals(other.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
