/*
 * Turns user merge requests into queued merge tasks after checks and dialogs. The entry points
 * first run a repository check, then route items to a subtree merge, to a branch-prefix
 * confirmation, or to chooseMergeMode. chooseMergeMode resolves the merge mode inside a task
 * submitted to the refresh sink and returns a UI callback whose dialog choice becomes the squash,
 * fast-forward-only and no-commit flags for runMerge, which submits the MergeTask. Items with
 * non-empty merge sides never reach the mode dialog; startSubtreeMerge confirms them and then
 * queues a SubtreeMergeTask.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts merge operations, including subtree merges, after asking the user how to merge.
 */
public final class MergeActions {

    /**
     * Supplies the UI context, refresh sink and repository that the dialogs and submitted tasks
     * here use.
     */
    private final ActionEnvironment     environment;
    private final AppContext         appContext;
    /**
     * May be null; it is only passed on to MergeTask.
     */
    private final SubtreeProvider subtreeProvider;


    /**
     * Returns the subtree unchanged when it is non-null; otherwise it shows a notice and returns
     * null, so callers must stop on null. The action name is lowercased into the message, e.g.
     * "Merge" gives "You can't merge from a history ...".
     */
    @Nullable
    public static ContextRef checkSubtreeAllowed(
            @Nullable ContextRef subtree, @NotNull String title, @NotNull String actionName, @NotNull UiContext ui) {

        if (subtree != null) {
            return subtree;
        }

        String message = "You can't " + actionName.toLowerCase()
                + " from a history which belongs to multiple subtrees at the same time.";

        Dialogs.showNotice("sgOperationNonUniqueSubtree", title, (actionName + " is not possible."), message,
                false, ui);

        return null;
    }


    /** Asks the user whether the given subtree should be merged from the given source repository. */
    public static void startSubtreeMerge(
            @NotNull MergeSides sides, @NotNull NamedRef source, @NotNull RepoRef repository, @NotNull RefreshSink refreshSink,
            @NotNull UiContext ui) {

        // On null the notice about multiple subtrees has already been shown and no confirmation
        // follows.
        ContextRef subtree = checkSubtreeAllowed(sides.pick(true), SubtreeMessages.getTitle(), "Merge", ui);
        if (subtree == null) {
            return;
        }
        String path = subtree.getPath();

        // The merge is queued only if the user confirms, through SubtreeMergeStart on the given
        // refresh sink.
        new ConfirmDialog("sgSubtreeMergeWithPrefix",
                SubtreeMessages.getTitle(), "Do you want to merge subtree '" + path + "'?",
                "Changes from '" + source.getName() + "' will be merged into sub-directory '" + path + "'.",
                SubtreeMessages.getButtonText(), false, ui).
                runIfConfirmed(new SubtreeMergeStart(refreshSink, repository, subtree, source));
    }


    /**
     * Returns a Result that, when run with a UI context, only shows a notice; chooseMergeMode
     * returns it when the resolver reports a no-op mode.
     */
    @NotNull
    public static Result noopMerge() {
        return ui -> Dialogs.showNotice("sgMergeNoop", MergeMessages.getMergeTitle(),
                "There is nothing to merge.",
                "Merging a commit's own history into itself is technically allowed by Git but it's a no-op and will not"
                        + " give a new commit nor any other meaningful changes.",
                false, ui);
    }


    /** Appends "NoCommit" to the given dialog key when a caution is present. */
    public static String withNoCommitSuffix(@NotNull String message, @Nullable String prefixCaution) {
        return message + (prefixCaution != null ? "NoCommit" : "");
    }


    /**
     * Builds dialog text with an Octopus Merge line only when countCommits is 2 or more, then the
     * message, then the caution after a blank line. Example: 3, "M" and "C" give the octopus line
     * for 3 source branches, a blank line, "M", a blank line and "C"; null or 1 without a caution
     * gives just "M".
     */
    public static String buildMergeMessage(@Nullable Integer countCommits, @NotNull String message, @Nullable String prefixCaution) {
        StringBuilder mergeMessage = new StringBuilder();

        // Prepend information about Octopus Merge in case multiple source branches will be used.
        if (countCommits != null && countCommits >= 2) {
            mergeMessage
                    .append("You are about to perform an Octopus Merge from ").append(countCommits)
                    .append(" source branches.\n\n");
        }

        mergeMessage.append(message);
        if (prefixCaution != null) {
            mergeMessage.append("\n\n").append(prefixCaution);
        }
        return mergeMessage.toString();
    }


    public MergeActions(
            @NotNull ActionEnvironment environment, @NotNull AppContext appContext,
            @Nullable SubtreeProvider subtreeProvider) {

        this.environment     = environment;
        this.appContext       = appContext;
        this.subtreeProvider = subtreeProvider;
    }


    /**
     * seal() is called before any getter is read.
     */
    public boolean isMergeable(ItemSelection selection) {

        selection.seal();

        // The != between the two null tests is an exclusive or: a selection with both a branch ref
        // and a tag, or with neither, is mergeable only through isBranchOnly.
        if (   (selection.getBranchRef() == null) != (selection.getTag() == null)
            || selection.isBranchOnly()) {
            return true;
        }

        return false;
    }


    public void mergeSelection(@NotNull ItemSelection selection, @NotNull Model repository) {
        if (!ConfigAction.check(repository, MergeMessages.getMergeTitle(), environment.getUiContext())) {
            return;
        }
        // Selection merges skip mergeWithConfirm, so no branch-prefix confirmation appears on this
        // path; mergeFromSelection goes straight to a subtree merge or chooseMergeMode.
        mergeFromSelection(selection, mergeOperationLabel());
    }


    /**
     * Wraps the item in a list so the subtree and branch-prefix handling of mergeWithConfirm
     * apply.
     */
    public void mergeCommit(@NotNull MergeItem source, @NotNull Model repository) {
        if (!ConfigAction.check(repository, MergeMessages.getMergeTitle(), environment.getUiContext())) {
            return;
        }
        mergeWithConfirm(List.of(source), repository, mergeOperationLabel());
    }


    public void mergeSingle(Model repository, @NotNull MergeItem commit, @Nullable ActionLabel callback) {
        mergeList(repository, List.of(commit), callback);
    }


    public void mergeList(Model repository, List<MergeItem> commits, @Nullable ActionLabel callback) {
        // This path uses MergeGuard.isBlocked instead of ConfigAction.check; a blocked repository
        // ends the call.
        if (MergeGuard.isBlocked(repository, MergeMessages.getMergeTitle(), true, true, environment, appContext)) {
            return;
        }
        mergeWithConfirm(commits, repository, callback);
    }


    /**
     * Submits the MergeTask with no further checks or dialogs; the flags come from the mode dialog
     * or, via MergeListAction, are all false.
     */
    public void runMerge(
            @NotNull List<NamedRef> targetCommits, boolean squash, boolean ffOnly, boolean noCommit, RepoRef repository,
            @Nullable ActionLabel callback) {

        environment.getRefreshSink().submit(
                new MergeTask(repository, targetCommits, squash, ffOnly, noCommit, environment.getRepository(), appContext,
                              subtreeProvider),
                new TaskOptions("Merge").withLabel(callback));
    }


    /**
     * Branch merges bypass subtree and mode handling: after the config check a BranchMergeTask is
     * submitted under the branch-merge title.
     */
    public void mergeBranch(@NotNull Branch branch, @NotNull Model repository) {
        if (!ConfigAction.check(repository, MergeMessages.getBranchMergeTitle(), environment.getUiContext())) {
            return;
        }
        environment.getRefreshSink().submit(
                new BranchMergeTask(repository, branch, environment.getRepository(), appContext),
                new TaskOptions(MergeMessages.getBranchMergeTitle()));
    }


    /**
     * Label from the "git.merge.branch" key and the preferences; mergeSelection and mergeCommit
     * pass it as the callback.
     */
    private ActionLabel mergeOperationLabel() {
        return ActionLabel.of("git.merge.branch", appContext.getPreferences());
    }


    private void mergeFromSelection(ItemSelection selection, @Nullable ActionLabel callback) {
        BadgeRenderer branchRef = selection.getBranchRef();
        BadgeRenderer aTag      = selection.getTag();
        // A branch ref takes precedence over a tag when both are set.
        BadgeRenderer ref       = (branchRef != null) ? branchRef : aTag;

        RepoRef repository = selection.getRepository();

        if (ref != null) {
            MergeSides sides = ref.getMergeSides();
            // Non-empty merge sides mean a subtree merge, which replaces the normal merge path
            // entirely.
            if (!sides.isEmpty()) {
                startSubtreeMerge(sides, ref.getBranch(), repository, environment.getRefreshSink(), environment.getUiContext());
                return;
            }
        }

        if (branchRef != null) {
            // Use the other commit and branch if the ref is split and has a positive count.
            ObjectId target      = branchRef.getObjectId();
            Branch   sourceRef   = branchRef.getBranch();

            ObjectId mergeBase   = branchRef.getTrackedId();

            if ( branchRef.isSplit()  &&  mergeBase != null) {

                Branch aRef = branchRef.getTrackedBranch();

                Integer count = branchRef.getCount();
                // The tracked branch must also be non-null; count 0 or null keeps the ref's own id
                // and branch, while count 3 merges the tracked id and branch.
                if (aRef != null  &&  count != null  &&  count > 0) {
                    target   = mergeBase;
                    sourceRef = aRef;
                }
            }

            List<MergeItem> commits = List.of(new MergeItem(target, sourceRef, MergeSides.EMPTY));
            chooseMergeMode(commits, repository, callback);
            return;
        }
        if (aTag != null) {

            List<MergeItem> commits = List.of(new MergeItem(aTag.getObjectId(), aTag.getBranch(), MergeSides.EMPTY));
            chooseMergeMode(commits, repository, callback);
            return;
        }

        // With neither a branch ref nor a tag, every selected branch ref becomes an item with its
        // own merge sides; two or more items give an octopus merge.
        List<MergeItem> commits = selection.getBranchRefs().stream().
                map(r -> new MergeItem(r.getObjectId(), r.getBranch(), r.getMergeSides())).
                toList();
        Assertions.assertTrue(commits.size() > 0);

        chooseMergeMode(commits, repository, callback);
    }


    /**
     * Precedence: subtree items first, then the branch-prefix confirmation, then the mode dialog.
     */
    private void mergeWithConfirm(
            List<MergeItem> items, Model repository, @Nullable ActionLabel callback) {

        if (items.stream().anyMatch(commit -> !commit.sides.isEmpty())) {
            // A subtree merge takes exactly one item; with more, only a notice is shown and
            // nothing is merged.
            if (items.size() != 1) {
                String message = "You can't perform an octopus merge of subtrees.";
                Dialogs.showNotice("sgSubtreeMergeOctopusNotSupported",
                        MergeMessages.getMergeTitle(), "Octopus merging is not supported for subtrees.", message,
                        false, environment.getUiContext());
                return;
            }
            MergeItem sub  = items.getFirst();
            startSubtreeMerge(sub.sides, sub.ref, repository, environment.getRefreshSink(), environment.getUiContext());
            return;
        }
        // A non-null result is a caution text; it switches the dialog key to its NoCommit variant
        // and is appended to the message.
        String prefixes = BranchPrefixes.warningFor(repository, "merging");
        if (prefixes != null) {
            // Confirming runs MergeListAction, which merges with all flags off and skips the mode
            // dialog.
            new ConfirmDialog(
                    withNoCommitSuffix("sgMergeConfirm", prefixes), "Merge",
                    "Do you want to perform the merge?", buildMergeMessage(null,
                    "The selected revisions(s) will be merged to the working tree.", prefixes),
                    "Merge", false, environment.getUiContext()).
                    runIfConfirmed(new MergeListAction(this, items, repository, callback));
            return;
        }
        chooseMergeMode(items, repository, callback);
    }


    /**
     * The task result is either the no-op notice or a callback that shows the mode dialog and, on
     * a choice, calls runMerge for all items.
     */
    private void chooseMergeMode(
            List<MergeItem> remaining, RepoRef repository, @Nullable ActionLabel callback) {

        environment.getRefreshSink().submit((ctx, progress, cancel, ui) -> {

            int count = remaining.size();
            BaseInfo info;
            // Only a single item is resolved; several items always get regular mode with no
            // caution, so fast-forward is never offered for them.
            if (count == 1) {
                info = MergeModeResolver.resolve(remaining.getFirst().commit, repository, ctx, cancel);
            }
            else {
                info = new BaseInfo(MergeMode.regular, null);
            }
            // BaseInfo holds untyped values: first is the mode, second an optional caution shown
            // like a branch-prefix warning.
            MergeMode mode   = (MergeMode) info.first;
            String    prefix = (String) info.second;
            if (mode == MergeMode.noop) {
                return noopMerge();
            }
            return thisUi -> {

                String         message = "Merge to Working Tree will prepare a merge commit while Squash-Merge will prepare a normal commit (discarding the information about what commits were merged) - in both cases to be committed manually later.";
                List<String>   options = new ArrayList<>();
                String  description;
                int  selectedOption;

                // Resulting option lists: fast-forward mode without caution gives fast-forward,
                // merge commit, working tree, squash; other modes without caution give merge
                // commit, working tree, squash; any caution gives working tree, squash.
                if (mode == MergeMode.fastForward && prefix == null) {
                    description = "Fast-forward merge means to just move the current branch (HEAD) forward to the selected commit." +
                            " Alternatively you can create a merge commit or merge to the working tree.\n" + message;
                    options.add(MergeMessages.getFastForwardOption());
                    // selectedOption counts the fast-forward entries at the front, 1 here and 0
                    // otherwise; indexes below it mean fast-forward only.
                    selectedOption  = 1;
                }
                else {
                    description = "If there is no conflict, Git can automatically create a merge commit." +
                            " Alternatively, you can opt to merge to the working tree.\n" + message;
                    selectedOption  = 0;
                }
                // With a caution no merge commit can be chosen, so only the working-tree and
                // squash options remain.
                if (prefix == null) {
                    options.add(MergeMessages.getMergeCommitOption());
                }
                options.add(MergeMessages.getMergeToWorkingTreeOption());
                options.add(MergeMessages.getSquashOption());

                // One item is described by its ref type: a RefInfo or ObjectIdWrapper as an
                // abbreviated commit, a Branch as tag or branch by name; any other type throws.
                // Several items are described by their count.
                String sourceText = (count == 1) ? MergeMessages.describeSource(switch (remaining.getFirst().ref) {
                        case RefInfo rev -> "commit " + ObjectIdFactory.abbreviate(rev.getRef());
                        case ObjectIdWrapper rev -> "commit " + rev.getShortName();
                        case Branch branch -> (branch.isTag() ? "tag" : "branch") + " '" + branch.getName() + "'";
                        default -> throw new GitRuntimeException();
                    }) : MergeMessages.describeCount(count);

                ModeDialog.show(withNoCommitSuffix("sgMergeHowToMerge", prefix),
                                MergeMessages.getMergeTitle(), sourceText,
                                buildMergeMessage(count, description, prefix), options, 0, thisUi).
                        onChoice((SelectListener) selectedIndex -> {
                            // A negative index means the dialog closed without a choice.
                            if (selectedIndex < 0) {
                                return;
                            }
                            // The flags are counted from both ends of the list, so they fit all
                            // three shapes. With four options 0 is fast-forward only, 1 a merge
                            // commit with all flags false, 2 no-commit and 3 squash; with two
                            // options 0 is no-commit and 1 squash.
                            boolean ffOnly  = selectedIndex < selectedOption;
                            boolean noCommit = selectedIndex == options.size() - 2;
                            boolean squash  = selectedIndex == options.size() - 1;
                            runMerge(remaining.stream().map(commit -> commit.ref).toList(),
                                    squash, ffOnly, noCommit, repository, callback);
                        });
            };
        });
    }
}
