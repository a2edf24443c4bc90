package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains the information about a single submodule.
 *
 * Immutable.
 */
public class Submodule implements SubmoduleInfo {
    @NotNull
    private final String name;
    private final ContextRef path;
    // url from .gitmodules
    private final String url;
    // url from the working tree's index configuration
    private final String indexUrl;
    // whether the submodule is listed in the index configuration
    private final boolean inIndex;
    private final boolean active;
    private final String ignore;
    private final String update;
    // null: not possible to determine whether changed or not
    private final Boolean changed;

    /**
     * url is null for a submodule known only from the index configuration. changed is null when
     * the commit comparison was not possible.
     */
    public Submodule(@NotNull String name,
                     ContextRef path,
                     String url, boolean inIndex, boolean active,
                     String indexUrl, String ignore,
                     String update,
                     Boolean changed) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.inIndex = inIndex;
        this.active = active;
        this.indexUrl = indexUrl;
        this.ignore = ignore;
        this.update = update;
        this.changed = changed;
    }

    @Override
    public ContextRef getPath() {
        return path;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @NotNull
    String getName() {
        return name;
    }

    public boolean isInIndex() {
        return inIndex;
    }

    /** Whether the submodule is listed in the index, i.e. tracked by its repository. */
    public boolean isTracked() {
        // Gives the same value as isInIndex.
        return inIndex;
    }

    public boolean isActive() {
        return active;
    }

    @Nullable
    public String getIgnore() {
        return ignore;
    }

    @Nullable
    public String getUpdate() {
        return update;
    }

    public Boolean getChanged() {
        return changed;
    }

    @Nullable
    public String getIndexUrl() {
        return indexUrl;
    }
}
