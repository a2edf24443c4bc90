package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The location of a repository on a hosting site: its URL, its owner and its name.
 * Implementations override one method of each pair; the other answers the same.
 */
public interface HostedRepository {
    /**
     * The defaults of each pair call each other, so an implementation must override at least one
     * of each pair, or the calls recurse until the stack overflows.
     */
    @NotNull
    default Location getUrl() {
        return getLocation();
    }

    @NotNull
    default Location getLocation() {
        return getUrl();
    }

    @NotNull
    default String getOwner() {
        return getProject();
    }

    @NotNull
    default String getProject() {
        return getOwner();
    }

    @NotNull
    default String getName() {
        return getRepositoryName();
    }

    @NotNull
    default String getRepositoryName() {
        // A repository that is not a String falls back to getName.
        return getRepository() instanceof String name ? name : getName();
    }

    /** The repository: its name, or the provider's id of it. */
    @NotNull
    default Object getRepository() {
        return getName();
    }
}
