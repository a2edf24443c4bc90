package norterex;

interface RefName {
    RefName EMPTY = Branch.EMPTY;

    String getName();

    default String getFullName() {
        return getName();
    }

    default boolean isRemote() {
        return getName().startsWith("refs/remotes/");
    }

    /** The name without its {@code refs/heads/}, {@code refs/remotes/} or {@code refs/tags/} prefix. */
    default String getShortName() {
        final String name = getName();
        for (String prefix : new String[] {"refs/heads/", "refs/remotes/", "refs/tags/"}) {
            if (name.startsWith(prefix)) {
                return name.substring(prefix.length());
            }
        }
        return name;
    }
}
