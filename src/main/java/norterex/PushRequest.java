/*
 * Describes one push and turns it into git push arguments. The arguments are porcelain output and
 * progress, optional lease and upstream flags, then the remote name and the refspecs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One push: which repository pushes what to which remote, guarded by a lease or not.
 */
public final class PushRequest {
    private final RepoRef repository;
    private final RefStorage remote;
    private final PushSpec spec;
    private final LeaseMode leaseMode;
    private final boolean runHooksAfter;

    public PushRequest(@NotNull RepoRef repository, @NotNull RefStorage remote, @NotNull PushSpec spec, @NotNull LeaseMode leaseMode, boolean runHooksAfter) {
        this.repository = repository;
        this.remote = remote;
        this.spec = spec;
        this.leaseMode = leaseMode;
        this.runHooksAfter = runHooksAfter;
    }

    @NotNull
    public RepoRef getRepository() {
        return repository;
    }

    @NotNull
    public RefStorage getRemote() {
        return remote;
    }

    @NotNull
    public LeaseMode getLeaseMode() {
        return leaseMode;
    }

    @NotNull
    public PushSpec getSpec() {
        return spec;
    }

    /**
     * @return the arguments of the {@code git push} that carries out this request
     */
    @NotNull
    public PathList createCommand() {
        PathList command = new PathList("push");
        command.add("--porcelain");
        command.add("--progress");
        // Only the withLease mode adds force-with-lease; any other mode leaves the flag out.
        if (leaseMode == LeaseMode.withLease) {
            command.add("--force-with-lease");
        }
        if (spec.isSetUpstream()) {
            command.add("--set-upstream");
        }
        // All options come before the remote name, which is followed by the refspecs. A lease push
        // with upstream thus reads push --porcelain --progress --force-with-lease --set-upstream,
        // then the remote name and the refspecs.
        command.add(remote.getName());
        for (String refSpec : spec.getRefSpecs()) {
            command.add(refSpec);
        }
        return command;
    }
}
