package norterex;

public enum GitObjectType {
    commit, tree, blob, tag;

    /**
     * The name that Git uses for the type in object headers.
     */
    public String getName() {
        // The constant names are spelled as Git spells the types, so renaming a constant changes
        // the name returned.
        return name();
    }
}
