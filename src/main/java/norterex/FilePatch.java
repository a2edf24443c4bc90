/*
 * Collects one file's parsed patch: its path, optional old and new info text from the header, its
 * hunks in order, and whether the file ends with a newline. The parser fills hunks and
 * endsWithNewline directly through package access, while getHunks gives callers only an
 * unmodifiable view.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

final class FilePatch implements FilePatchInfo {
    private final String path;
    private final String oldInfo;
    private final String newInfo;
    final List hunks = new ArrayList();
    /**
     * Starts true and is cleared only by the no-newline marker that follows a hunk.
     */
    boolean endsWithNewline = true;

    FilePatch(String path, @Nullable String oldInfo, @Nullable String newInfo) {
        this.path = path;
        this.oldInfo = oldInfo;
        this.newInfo = newInfo;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    public @Nullable String getOldInfo() {
        return this.oldInfo;
    }

    public @Nullable String getNewInfo() {
        return this.newInfo;
    }

    @Override
    public List getHunks() {
        return Collections.unmodifiableList(this.hunks);
    }

    @Override
    public boolean equals(Object obj) {
        // Two patches are equal only if every field matches, including the hunk lists in order and
        // the newline flag.
        return obj != null && obj.getClass() == this.getClass() && Objects.equals(this.path, ((FilePatch)obj).path) && Objects.equals(this.oldInfo, ((FilePatch)obj).oldInfo) && Objects.equals(this.newInfo, ((FilePatch)obj).newInfo) && Objects.equals(this.hunks, ((FilePatch)obj).hunks) && this.endsWithNewline == ((FilePatch)obj).endsWithNewline;
    }
}
