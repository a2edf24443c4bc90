/*
 * Identifies a pull request by a repository object and a number. Equality, hashing and the text
 * form all use both parts, and several getters return the same number.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a pull request by its repository (of the hosting provider's own type) and its number.
 */
public final class PullRequestId {
    @NotNull
    private final Object repository;
    private final long number;

    public PullRequestId(@NotNull Object repository, long number) {
        this.repository = repository;
        this.number = number;
    }

    @NotNull
    public Object getId() {
        return repository;
    }

    /** The repository as the hosting's own repository id. */
    @NotNull
    public RepoId getProject() {
        // Throws ClassCastException if the stored repository is not a RepoId.
        return (RepoId) repository;
    }

    public long getNumber() {
        return number;
    }

    /**
     * The revision and the iid both return the pull request number.
     */
    public long getRevision() {
        return number;
    }

    public long getIid() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails this test and gives false.
        if (!(o instanceof PullRequestId)) {
            return false;
        }
        final PullRequestId other = (PullRequestId) o;
        return number == other.number && repository.equals(other.repository);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repository, number);
    }

    @Override
    public String toString() {
        // For example, a repository printing as repo with number 42 gives repo#42.
        return repository + "#" + number;
    }
}
