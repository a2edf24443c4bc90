/*
 * Starts and finishes git-flow release, hotfix and support branches on top of the inherited
 * feature operations. The prefix given at construction sets the kind: isRelease compares it with
 * the release prefix, and that choice picks both the start branch and how the tag is named and
 * placed when finishing. Starting builds the branch name from prefix and name, refuses an existing
 * local branch, creates it from the base or a default, optionally checks it out, then records the
 * start branch in the config. Finishing checks against the remote, merges without fast-forward
 * into the main branch, tags, and then merges into develop.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-flow release, hotfix and support branches: a release starts from develop, a hotfix and a support branch from the main branch;
 * a release or hotfix is finished by merging it into the main branch, tagging its version and merging it into develop.
 */
final class GitFlowReleaseOperations extends GitFlowFeatureOperations {
    @NotNull
    private final BranchPrefixes prefixes;
    @NotNull
    private final GitRepository repository;
    @NotNull
    private final GitOperations context;
    @NotNull
    private final String prefix;

    /** @param prefix the release, hotfix or support prefix of the prefixes */
    GitFlowReleaseOperations(@NotNull BranchPrefixes prefixes, @NotNull String prefix, @NotNull GitRepository repository) {
        // Builds a single GitOperations for the repository so that the superclass and this class
        // work through the same context.
        this(prefixes, prefix, repository, new GitOperations(repository));
    }

    private GitFlowReleaseOperations(@NotNull BranchPrefixes prefixes, @NotNull String prefix, @NotNull GitRepository repository, @NotNull GitOperations context) {
        super(prefixes, context);
        this.prefixes = prefixes;
        this.prefix = prefix;
        this.repository = repository;
        this.context = context;
    }

    @Override
    protected Branch startBranchFromRef(@NotNull String name, @Nullable NamedRef base, boolean checkout, @NotNull ModelNotifier mn,
                                        @NotNull OutputMode om) throws GitException {
        // For example, prefix "hotfix/" and name "1.2.1" give the local branch "hotfix/1.2.1".
        final Branch branch = Branch.local(prefix + name);
        if (isLocal(branch)) {
            throw new GitException("Branch '" + branch.getShortName() + "' already exists.", "Choose another name.");
        }
        // Only a Branch base is used as given; a null or non-branch ref falls back to develop for
        // a release and to the main branch for any other prefix.
        final Branch start = base instanceof Branch ? (Branch) base : isRelease() ? prefixes.getDevelopBranch() : prefixes.getMasterBranch();
        context.createBranch(branch, start, false, om);
        if (checkout) {
            context.checkout(branch, null, false, false, mn, om, Progress.NONE);
        }
        setBaseConfig(branch, start, true);
        return branch;
    }

    @Override
    protected void finishBranch(@NotNull Branch branch, @Nullable String title, @NotNull FinishBranchOptions options, boolean keepLocal,
                                boolean updateRemote, @NotNull MergeStrategy mergeStrategy, @NotNull ModelNotifier mn,
                                @NotNull OutputMode om) throws GitException {
        checkAgainstRemote(branch, false, mergeStrategy, createBranchInfo(), om);
        // The tag name comes from the branch through swapPrefix for a release and through
        // changePrefix otherwise.
        final Branch tag = isRelease() ? swapPrefix(branch, prefixes) : changePrefix(branch, prefixes);
        // When the option is set, the branch is passed so the tag names its last commit; otherwise
        // null is passed.
        final boolean tagLastCommit = (isRelease() ? new TagLastReleaseCommitOption() : new TagLastHotfixCommitOption()).getValue();
        // This merge passes true where the final merge into develop passes the caller's keepLocal,
        // so the caller's choice applies only to the last step.
        mergeInto(branch, prefixes.getMasterBranch(), NO_FF_MODE, title, true, mn, om);
        repository.createSubtreeOperations().createTag(tag.getShortName(), tagLastCommit ? branch : null, false, null, "Tag " + tag.getShortName(), om);
        mergeInto(branch, prefixes.getDevelopBranch(), NO_FF_MODE, title, keepLocal, mn, om);
    }

    private boolean isRelease() {
        // Exact string equality, so a hotfix or support prefix counts as not a release.
        return prefix.equals(prefixes.getReleasePrefix());
    }
}
