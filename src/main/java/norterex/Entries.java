package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Orders the entries of a repository's submodule list.
 */
final class Entries {
    private Entries() {
    }

    /** Sorts by the path of the submodule in the superproject. */
    @NotNull
    static String getSortKey(@NotNull Object entry) {
        return entry instanceof RepoEntry repoEntry ? repoEntry.getRef().getPath() : String.valueOf(entry);
    }
}
