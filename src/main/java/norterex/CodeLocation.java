/*
 * Stores an immutable position of one line in one file of a diff. All the line getters return the
 * same stored value, so a location spans exactly one line, and isRemoved mirrors the side flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A line of a file in a diff, on the old ("from", removed) or the new side; lines count from 0.
 */
public final class CodeLocation {
    @NotNull
    private final ContextRef file;
    private final int line;
    private final boolean fromSide;

    private CodeLocation(@NotNull ContextRef file, int line, boolean fromSide) {
        this.file = file;
        this.line = line;
        this.fromSide = fromSide;
    }

    @NotNull
    public static CodeLocation create(@NotNull ContextRef file, int line, boolean fromSide) {
        return new CodeLocation(file, line, fromSide);
    }

    @NotNull
    public static CodeLocation at(@NotNull ContextRef file, int line, boolean fromSide) {
        return create(file, line, fromSide);
    }

    @NotNull
    public ContextRef getFile() {
        return file;
    }

    @NotNull
    public FilePath getPath() {
        // A file reference that is not already a FilePath is rebuilt from its path string.
        return file instanceof FilePath path ? path : ContextRef.of(file.getPath());
    }

    @NotNull
    public String getSha() {
        return file.getPath();
    }

    public int getLine() {
        return line;
    }

    public int getLineIndex() {
        return line;
    }

    public int getStartLine() {
        return line;
    }

    public int getEndLine() {
        return line;
    }

    public boolean isFromSide() {
        return fromSide;
    }

    public boolean isRemoved() {
        return fromSide;
    }

    @Override
    public String toString() {
        return file.getPath() + ":" + (line + 1) + (fromSide ? " (old)" : "");
    }
}
