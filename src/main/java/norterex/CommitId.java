package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A state of the log of a repository: the repository model it was built for and its HEAD commit.
 */
public abstract class CommitId {
    @NotNull
    public abstract Model getModel();

    /** The repository of this log state. */
    @NotNull
    public RepoRef getRepository() {
        return getModel();
    }

    @Nullable
    public abstract ObjectId getHeadId();

    /** The head commits of the branches of this log state, by branch. */
    @NotNull
    public abstract Map<Branch, ObjectId> getBranchHeads();

    /** What the views of the repository show for this log state. */
    @NotNull
    public abstract CleanSelection getRevision();

    /** The commit of the branch HEAD points to, or of HEAD itself when it is detached. */
    @Nullable
    public abstract ObjectId getBranchHead();

    /** A commit asked to be shown in addition to the refs, if any. */
    @Nullable
    public abstract ObjectId getExtraRoot();

    @Nullable
    public abstract BranchPrefixes getPrefixes();

    @Nullable
    public ObjectId getHeadCommit() {
        return getHeadId();
    }

    @NotNull
    public Map<Branch, ObjectId> getRefIds() {
        return getBranchHeads();
    }

    /** The commits shown besides those of the refs: the extra root, if any. */
    @NotNull
    public Set<ObjectId> getAdditionalIds() {
        final ObjectId extraRoot = getExtraRoot();
        return extraRoot != null ? Set.of(extraRoot) : Set.of();
    }

    /** The directory of the repository, which keys the stored settings of its log. */
    @NotNull
    public Path getRepoKey() {
        return getRepository().getPath();
    }

    @NotNull
    public Path getRepo() {
        return getRepoKey();
    }

    /** The model whose remote configuration the refs of this log state belong to. */
    @NotNull
    public Model getRefStorage() {
        return getModel();
    }

    /** The upstream links of the local branches, as configured in the repository's branch sections. */
    @NotNull
    public BranchMap getBranchMap() {
        final Config config = getModel().getConfig();
        final Branch current = getModel().getCurrentBranch();
        final BranchMap map = new BranchMap(current != null && current.isLocal() ? current : Branch.DEFAULT);
        for (String name : config.getSubsections("branch")) {
            final String merge = config.findValue("branch", name, "merge");
            if (merge == null) {
                continue;
            }
            final String remote = config.getStringOrDefault("branch", name, "remote", "origin");
            final Branch upstream = Branch.fromRef(merge);
            map.link(Branch.local(name), ".".equals(remote) ? Branch.fromBranch(upstream, false) : Branch.remote(remote, upstream.getShortName()));
        }
        return map;
    }

    @NotNull
    public NamedRevisions getNamedRevisions() {
        return new NamedRevisions(getModel().getStashes());
    }

    @NotNull
    public RecyclableCommits getRecyclableCommits() {
        return new RecyclableCommits(getModel().getLostHeads());
    }

    @NotNull
    public LogGeneration getGeneration() {
        return new LogGeneration(getModel());
    }

    /** The refs of the working tree: the branch heads, HEAD and the checked out branch. */
    @NotNull
    public LogRefs getWorkingRefs() {
        final ObjectId headId = getHeadId();
        return new LogRefs(getBranchHeads().values(), headId != null ? Set.of(headId) : Set.of(), getBranchHeads().keySet(),
                LogHead.of(this).getCheckoutBranch());
    }

    @NotNull
    public DiffStats getStatistics() {
        return getModel().getDiffStats();
    }
}
