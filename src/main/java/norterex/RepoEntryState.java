package norterex;

/**
 * Whether a submodule's working tree or checked-out commit differs from what the superproject records.
 */
public enum RepoEntryState {
    CLEAN,
    MODIFIED;

    public boolean isModified() {
        return this == MODIFIED;
    }
}
