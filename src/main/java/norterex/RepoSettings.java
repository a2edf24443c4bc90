/*
 * Describes a GitHub repository by owner and name and passes owner/name as a path to the
 * superclass. Every getter answers from these two strings. For owner o and name r, getScheme,
 * getRepository and getFullName give o/r; getHost, getName and getRepositoryName give r; getOwner
 * and getOrganization give o.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub repository: its owner (user or organization) and name.
 */
public final class RepoSettings extends RepoId {
    @NotNull
    private final String owner;
    @NotNull
    private final String name;

    public RepoSettings(@NotNull String owner, @NotNull String name) {
        // Built from the same concatenation as getFullName, so the two always agree.
        super(ContextRef.of(owner + "/" + name), true);
        this.owner = owner;
        this.name = name;
    }

    @Override
    public String getScheme() {
        return getFullName();
    }

    @Override
    @NotNull
    public String getHost() {
        return name;
    }

    @Override
    @NotNull
    public String getOwner() {
        return owner;
    }

    @Override
    @NotNull
    public String getRepository() {
        return getFullName();
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getRepositoryName() {
        return name;
    }

    @NotNull
    public String getOrganization() {
        return owner;
    }

    /** The name as GitHub shows it: {@code owner/name}. */
    @NotNull
    public String getFullName() {
        return owner + "/" + name;
    }
}
