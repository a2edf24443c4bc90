/*
 * Holds one URL string, set once in the constructor and never changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DiffEntry {
    @NotNull
    private final String url;

    public DiffEntry(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    public String getUrl() {
        return url;
    }
}
