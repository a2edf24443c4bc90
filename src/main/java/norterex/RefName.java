package norterex;

/**
 * Ref kinds are decided by prefix only. For example, "refs/tags/v1" is a tag and its short name is
 * "v1".
 */
interface RefName {
    RefName EMPTY = Branch.EMPTY;

    String getName();

    default String getFullName() {
        return getName();
    }

    default boolean isRemote() {
        return getName().startsWith("refs/remotes/");
    }

    default boolean isLocalBranch() {
        return getName().startsWith("refs/heads/");
    }

    default boolean isRemoteBranch() {
        return isRemote();
    }

    default boolean isBranch() {
        return isLocalBranch() || isRemoteBranch();
    }

    /** Whether the ref is one Git writes for the moment only, such as FETCH_HEAD or ORIG_HEAD. */
    default boolean isTransient() {
        // For example, "FETCH_HEAD" is transient, while "HEAD" and "refs/heads/main" are not.
        final String name = getName();
        return !name.startsWith("refs/") && !name.equals("HEAD");
    }

    default boolean isTag() {
        return getName().startsWith("refs/tags/");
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
