/*
 * Feature branches are named with the feature prefix. Every start overload ends in
 * startBranchFromRef, and every finish path ends in mergeInto. When a branch starts, its start
 * branch is stored with setBaseConfig. When it finishes, the target comes from getBaseBranch, with
 * develop given as the fallback, unless finishWithMergeMode receives an explicit target. Prompts
 * about branches that differ from their remotes go through the MergeStrategy that finishBranch
 * passes to checkAgainstRemote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-flow commands on the Git operations of a repository: a branch starts from its base (develop by default) and is
 * finished by merging it into its base and deleting it.
 */
class GitFlowFeatureOperations extends GitFlowOperations {
    @NotNull
    private final BranchPrefixes prefixes;
    @NotNull
    private final GitOperations context;

    GitFlowFeatureOperations(@NotNull BranchPrefixes prefixes, @NotNull GitOperations context) {
        super(prefixes, context, false);
        this.prefixes = prefixes;
        this.context = context;
    }

    @Override
    protected Branch startBranch(@NotNull String name, @Nullable Branch base, MergeStrategy mergeStrategy, @NotNull ModelNotifier mn,
                                 @NotNull OutputMode om) throws GitException {
        // This overload always checks out the new branch, unlike the others, which pass on the
        // caller's checkout flag.
        return startBranchFromRef(name, base, true, mn, om);
    }

    @Override
    protected Branch startBranchFrom(@NotNull String name, @Nullable Branch base, boolean checkout, @NotNull MergeStrategy mergeStrategy,
                                     @NotNull ModelNotifier mn, @NotNull OutputMode om) throws GitException {
        return startBranchFromRef(name, base, checkout, mn, om);
    }

    @Override
    protected Branch startBranchWithBase(@NotNull String name, @Nullable Branch base, boolean checkout, @NotNull MergeStrategy mergeStrategy,
                                         @NotNull ModelNotifier mn, @NotNull OutputMode om) throws GitException {
        return startBranchFromRef(name, base, checkout, mn, om);
    }

    @Override
    protected Branch startBranchFromRef(@NotNull String name, @Nullable NamedRef base, boolean checkout, @NotNull ModelNotifier mn,
                                        @NotNull OutputMode om) throws GitException {
        // The prefix comes first: if the feature prefix were "feature/", the name "login" would
        // give the local branch "feature/login".
        final Branch branch = Branch.local(prefixes.getFeaturePrefix() + name);
        // An existing local branch with that name ends the start before any branch is created.
        if (isLocal(branch)) {
            throw new GitException("Branch '" + branch.getShortName() + "' already exists.", "Choose another name for the feature.");
        }
        // Only a Branch is used as the start; a null base or any other kind of ref falls back to
        // the develop branch.
        final Branch start = base instanceof Branch ? (Branch) base : prefixes.getDevelopBranch();
        context.createBranch(branch, start, false, om);
        if (checkout) {
            context.checkout(branch, null, false, false, mn, om, Progress.NONE);
        }
        // The start is stored as the base only after the branch exists and any checkout has run,
        // so a failed checkout leaves no base config.
        setBaseConfig(branch, start, true);
        return branch;
    }

    @Override
    protected void finishBranch(@NotNull Branch branch, @Nullable String title, @NotNull FinishBranchOptions options, boolean keepLocal,
                                boolean updateRemote, @NotNull MergeStrategy mergeStrategy, @NotNull ModelNotifier mn,
                                @NotNull OutputMode om) throws GitException {
        // The branch is compared with its remote before merging, and createBranchInfo is used for
        // that check. A GitException thrown here stops the finish before anything is checked out.
        checkAgainstRemote(branch, false, mergeStrategy, createBranchInfo(), om);
        mergeInto(branch, getBaseBranch(branch, prefixes.getDevelopBranch(), "feature"), NO_FF_MODE, title, keepLocal, mn, om);
    }

    @Override
    protected void completeBranch(@NotNull Branch branch, boolean keepLocal, boolean updateRemote, @NotNull MergeStrategy mergeStrategy,
                                  FinishOptions options, @Nullable GlobalStashSettingsProvider stashSettingsProvider,
                                  @NotNull ModelNotifier mn, @NotNull OutputMode om, @Nullable UiContext uiContext) throws GitException {
        // Unlike finishBranch, this path does no remote check and gives no message to the merge.
        mergeInto(branch, getBaseBranch(branch, prefixes.getDevelopBranch(), "feature"), NO_FF_MODE, null, keepLocal, mn, om);
    }

    @Override
    protected void finishWithOptions(@NotNull Branch branch, boolean keepLocal, boolean alwaysMergeBase, @Nullable Branch target,
                                     boolean noFastForward, boolean updateRemote, boolean updateRemoteBase, @Nullable String message,
                                     @NotNull MergeStrategy mergeStrategy, @NotNull TagOptions tagOptions, @NotNull ModelNotifier mn,
                                     @NotNull OutputMode om) throws GitException {
        // The choice of merge mode rests only on noFastForward: true gives NO_FF_MODE and false
        // gives MergeMode.regular.
        finishWithMergeMode(branch, keepLocal, alwaysMergeBase, target, noFastForward, updateRemoteBase, message,
                            noFastForward ? NO_FF_MODE : MergeMode.regular, mergeStrategy, tagOptions, mn, om);
    }

    @Override
    protected void finishWithMergeMode(@NotNull Branch branch, boolean keepLocal, boolean alwaysMergeBase, @Nullable Branch target,
                                       boolean noFastForward, boolean updateRemoteBase, @Nullable String message, @NotNull MergeMode mergeMode,
                                       @NotNull MergeStrategy mergeStrategy, @NotNull TagOptions tagOptions, @NotNull ModelNotifier mn,
                                       @NotNull OutputMode om) throws GitException {
        // A target the caller passes wins over the stored base; with none, the base lookup uses
        // develop as its fallback.
        mergeInto(branch, target != null ? target : getBaseBranch(branch, prefixes.getDevelopBranch(), "feature"), mergeMode, message,
                  keepLocal, mn, om);
    }

    /** Brings the local develop and main branches up to their remote branches. */
    @Override
    public void execute(boolean updateRemote, @NotNull OutputMode om) throws GitException {
        if (!updateRemote) {
            return;
        }
        // One remote is found for both branches, and develop is updated before the main branch,
        // with the same remote for each.
        final LocationSource remote = findRemote(prefixes.getDevelopBranch(), prefixes.getMasterBranch());
        updateLocalBranch(prefixes.getDevelopBranch(), remote, om);
        updateLocalBranch(prefixes.getMasterBranch(), remote, om);
    }

    // merges the branch into the target on a clean working tree, then deletes it unless it is kept
    final void mergeInto(@NotNull Branch branch, @NotNull Branch target, @NotNull MergeMode mode, @Nullable String message,
                           boolean keepLocal, @NotNull ModelNotifier mn, @NotNull OutputMode om) throws GitException {
        // The clean-tree check comes before the checkout, so a finish that is refused leaves the
        // current branch as it was.
        if (context.hasDirtyOrStaged()) {
            throw new GitException("The working tree contains changes.", "Commit or stash them before finishing '" + branch.getShortName() + "'.");
        }
        // The target must be checked out first, because the merge step that follows works on the
        // current branch.
        context.checkout(target, null, false, false, mn, om, Progress.NONE);
        context.blame(branch, true, mode, message, om);
        // The branch is passed to updateBranch only when it is not kept, and only after the merge
        // step has returned without throwing.
        if (!keepLocal) {
            context.updateBranch(branch, om);
        }
    }
}
