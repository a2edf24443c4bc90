package norterex;

/**
 * Builder class for a {@link Submodule} instance.
 */
class SubmoduleBuilder {
    final String name;
    String url;
    boolean inIndex;
    /**
     * Defaults to true, so an entry found only in .gitmodules counts as active.
     */
    boolean active = true;
    String indexUrl;
    String ignore;
    String update;
    Boolean changed;

    public SubmoduleBuilder(String name) {
        this.name = name;
    }
}
