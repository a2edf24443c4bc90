/*
 * Removes a branch and clears the tracking configuration that points at it. forRepository builds a
 * map, taken once from the remote entries, that links each peeled remote branch to its ref. It
 * then passes that map, the repository's index operations and the remote info to the private
 * constructor. updateBranchRef first deletes the branch. For a tracking branch, it then clears the
 * upstream of every branch grouped with it in that map and drops every fetch refspec whose
 * destination expands to it.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BranchRefUpdater {
    private final Database database;
    private final BranchDelete branchDelete;
    private final RemoteInfo remoteInfo;
    private final GitRepository repository;

    /**
     * The map is filled here, once, so later calls to updateBranchRef see the remote entries as
     * they were when this ran.
     */
    public static BranchRefUpdater forRepository(GitRepository gitRepository) throws GitException {
        Database remotemap = Database.create();

        RemoteInfo remoteInfo = RemoteInfo.read(gitRepository.openHandle());
        for (RefStorage info : remoteInfo.getRemoteEntries()) {
            for (RefEntry entry : remoteInfo.getBranchEntriesFor(info)) {
                Branch branch = entry.getPeeled();
                if (branch == null) {
                    continue;
                }

                // Entries with no peeled branch were skipped above, so every key put into the map
                // is non-null.
                remotemap.put(branch, entry.getRef());
            }
        }

        return new BranchRefUpdater(
               remotemap, gitRepository.createIndexOperations(), remoteInfo, gitRepository
        );
    }

    private BranchRefUpdater(
    @NotNull Database database,
    @NotNull BranchDelete branchDelete,
    @NotNull RemoteInfo remoteInfo,
    @NotNull GitRepository gitRepository) {
        this.database = database;
        this.branchDelete = branchDelete;
        this.remoteInfo = remoteInfo;
        this.repository = gitRepository;
    }

    public void updateBranchRef(
    @NotNull Branch branch,
    @NotNull OutputMode outputMode
    ) throws GitException {
        // The branch is deleted before any config is touched, so a failing delete throws
        // GitException and leaves upstreams and refspecs unchanged.
        branchDelete.deleteBranch(branch, outputMode);

        PooledRepository handle = repository.openHandle();
        ObjectIdFactory idFactory = handle.getIdFactory();

        // Only local branches go through BranchPrefixes.handleDeleted.
        if (branch.isLocal()) {
            BranchPrefixes.handleDeleted(branch, handle);
        }

        // A branch that does not track has no upstreams or refspecs to clean up, so the method
        // stops here.
        if (!branch.isTracking()) {
            return;
        }

        // The group comes from the map built in forRepository, not from a fresh read of the
        // repository.
        Set<Branch> set = database.getGroup(branch);

        // Remove obsolete upstream
        for (Iterator<Branch> iterator = set.iterator(); iterator.hasNext(); ) {
            Branch tracking = iterator.next();
            // Passing null as the upstream clears it, and SILENT keeps this cleanup out of the
            // output.
            RemoteInfo.setUpstream(tracking, null, OutputMode.SILENT, repository);
        }

        // Remove refspecs that map to this branch
        List<RefStorage> list = remoteInfo.getRemoteEntries();
        for (Iterator<RefStorage> iterator = list.iterator(); iterator.hasNext(); ) {
            RefStorage remote = iterator.next();
            for (Iterator<RefSpec> iterator1 = remote.getSpecs().iterator(); iterator1.hasNext(); ) {
                RefSpec spec = iterator1.next();
                // A refspec matches when its destination, expanded with this handle's id factory,
                // equals the deleted branch. Each match is removed on its own by passing an empty
                // add list and a one-element remove list.
                if (branch.equals(spec.expandDestination(idFactory))) {
                    RemoteFetchConfig
                    .updateRemoteFetch(
                        handle, remote, Collections.<RefSpec>emptyList(),
                        Collections.singletonList(spec)
                    );
                }
            }
        }
    }
}
