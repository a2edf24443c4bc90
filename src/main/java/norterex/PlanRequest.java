package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The branches whose build or pipeline status a provider looks up.
 */
public final class PlanRequest {
    @NotNull
    private final Set<RefCandidate> refs;

    public PlanRequest(@NotNull Collection<RefCandidate> refs) {
        this.refs = Collections.unmodifiableSet(new LinkedHashSet<>(refs));
    }

    @NotNull
    public Set<RefCandidate> getRefs() {
        return refs;
    }

    /** The accounts the branches are looked up for. */
    @NotNull
    public Set<UserIdentity> getUsers() {
        return refs.stream().map(RefCandidate::getIdentity).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @NotNull
    public Set<RefCandidate> getNames() {
        return refs;
    }

    /** Maps a branch to the requested branches of the same name. */
    @NotNull
    public Function<Branch, Set<Branch>> getBranchMapper() {
        return branch -> refs.stream().map(RefCandidate::getRef).filter(ref -> ref.getName().equals(branch.getName()))
                             .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** The remotes the branches belong to. */
    @NotNull
    public Set getRemotes() {
        return refs.stream().map(RefCandidate::getIdentity).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Maps a branch to the requested branches of the same name. */
    @NotNull
    public Function<Branch, Set<Branch>> getMapping() {
        return getBranchMapper();
    }

    /** Maps a set of commit ids to the branches that point to one of them. */
    @NotNull
    public Function<ObjectIdSet, Set<Branch>> getGrouping() {
        return ids -> refs.stream().filter(ref -> ref.getObjectId() != null && ids.contains(ref.getObjectId())).map(RefCandidate::getRef)
                          .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
