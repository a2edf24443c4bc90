/*
 * Handles the delete action for branches and tags, from choosing what to delete through the
 * confirmation dialogs. Visibility and enablement are worked out from the selection's kinds and
 * lock state. perform sends tag selections to a tag dialog and branch selections through
 * deleteBranches. deleteBranches picks either a remote-deletion dialog or a local-deletion dialog.
 * A local branch that sits in a worktree gets a remove-worktree dialog in place of the delete
 * prompt. The dialogs get callbacks that receive the repository, the branches and the refresh sink
 * or environment.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.q.core.prop.BooleanProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteBranchTagAction extends ConfigAction {
    /**
     * Its value sets the starting state of the delete-from-remote option in
     * confirmDeleteFromRemote.
     */
    static final BooleanProperty PRESELECT_DELETE_FROM_REMOTE = new PreselectDeleteFromRemoteProp();

    private final WorktreeModel worktrees;
    @NotNull
    private final WorktreeManager dialogOwner;

    public DeleteBranchTagAction(@NotNull WorktreeModel worktrees, @NotNull WorktreeManager dialogOwner,
            @NotNull RepositoryActionHost actionHost, @NotNull AppContext appContext) {
        super(actionHost, appContext);
        this.worktrees = worktrees;
        this.dialogOwner = dialogOwner;
    }

    @Override
    public final boolean isEnabled(@NotNull ActionEvent event) {
        return isSafeToDelete(getSelection(event), event.getCurrentGroup());
    }

    @Override
    public final boolean isVisible(@NotNull ActionEvent actionEvent) {
        // The action shows only when something is selected and every selected item is a local
        // branch, a remote branch or a tag.
        return actionEvent.hasSelection() && getSelection(actionEvent).hasOnlyKinds(SelectionKind.branchLocal, SelectionKind.branchRemote, SelectionKind.tag);
    }

    @Override
    public final void perform(@NotNull ActionEvent actionEvent) {
        // If the event's requirement check returns false, perform does nothing.
        if (!actionEvent.require("Select the branch to delete.", true, true, true)) {
            return;
        }
        deleteSelection(getSelection(actionEvent), worktrees, dialogOwner, actionEnvironment);
    }

    @NotNull
    private ItemSelection getSelection(@NotNull ActionEvent event) {
        ItemSelection selection = event.getSelection(true);
        return selection;
    }

    /**
     * Tags take precedence. When the selection has any tag, only the tags are handled and any
     * selected branches are ignored.
     */
    private static void deleteSelection(ItemSelection selection, WorktreeModel worktreeModel, WorktreeManager worktreeManager, ActionEnvironment environment) {
        RepoRef repoRef = selection.getRepository();
        List<BadgeRenderer> tags = selection.getTags();
        if (tags.size() > 0) {
            deleteWorktreeSelection(environment, tags, repoRef, worktreeModel);
            return;
        } else {
            deleteBranches(BadgeRenderer.toSelections(selection.getBranchRefs()), repoRef, selection.getExtra(), worktreeManager, environment);
            return;
        }
    }

    /**
     * Each badge is turned into its Branch, and the attached set from the worktree model is handed
     * to the tag dialog.
     */
    private static void deleteWorktreeSelection(ActionEnvironment environment, List<BadgeRenderer> tags, RepoRef repoRef, WorktreeModel worktreeModel) {
        List<Branch> branches = new ArrayList<>(tags.size());
        for (BadgeRenderer badge : tags) {
            branches.add(badge.getBranch());
        }
        showDeleteTagConfirm(branches, repoRef, worktreeModel.getAttached(), environment.getRefreshSink(), environment.getUiContext());
    }

    /**
     * A selection made only of branches is enabled unless a selected branch is locked. Only branch
     * refs that are BadgeRenderer instances are checked. Tags alone are always enabled, and
     * "other" items alone never are. Any other mix is enabled only when the group is non-null and
     * current. For example, a local branch plus a tag falls through to that final group check.
     */
    private static boolean isSafeToDelete(@NotNull ItemSelection selection, @Nullable RefGroup refGroup) {
        if (selection.isBranchOnly()) {
            for (AnchorSpec ref : selection.getBranchRefs()) {
                if (ref instanceof BadgeRenderer) {
                    BadgeRenderer badge = (BadgeRenderer) ref;
                    Branch branch = badge.getBranch();
                    if (branch.isLocked()) {
                        return false;
                    }
                }
            }
            return true;
        }
        if (selection.hasExactlyKinds(SelectionKind.tag)) {
            return true;
        }
        if (selection.hasExactlyKinds(SelectionKind.other)) {
            return false;
        }
        return refGroup != null && refGroup.isCurrent();
    }

    /**
     * Returns false when the branch is not in the given worktree, and the caller then shows its
     * normal prompt. Otherwise it opens the remove-worktree dialog and returns true, so the caller
     * stops. A non-null worktreeManager is asserted only in that second case.
     */
    private static boolean deleteWorktreeBranch(@NotNull RepoRef repoRef, @NotNull BranchSelection selection, @Nullable Worktree worktree, @Nullable WorktreeManager worktreeManager, @NotNull ActionEnvironment env,
            @NotNull UiContext uiContext) {
        Branch branch = selection.getRef();
        WorktreeRef worktreeRef = Worktree.locateBranch(branch, worktree);
        if (worktreeRef == null) {
            return false;
        }

        Asserts.assertNotNull(worktreeManager);

        Path file = worktreeRef.getPath();
        // The dialog gets the selection's tracked remote branch, if it has one, so the removal can
        // also offer it for deletion.
        List<Branch> arrayList = new ArrayList<>();
        collectRemoteBranch(selection, arrayList);

        StringBuilder builder = new StringBuilder();
        builder.append("Local branch '");
        builder.append(branch.getShortName());
        builder.append("' is attached to worktree '");
        builder.append(file);
        builder.append("'.\n\n");
        builder.append("Before deleting the local branch, the worktree needs to be removed.");

        RemoveWorktreeDialog dialog = new RemoveWorktreeDialog(
        AbstractDialog.WARNING, "sgBranchDeleteWorktreeConfirm", "Remove Worktree", "Do you want remove worktree '" + branch.getShortName() + "'?", builder.toString(),
        "Remove Worktree", Translations.cancel(), true, uiContext, arrayList,
        worktreeManager, file, repoRef, worktree, branch, env);
        dialog.open(Gravity.DEFAULT);
        return true;
    }

    /**
     * The "Single" or "Multiple" suffix picks the dialog id and its wording. Only a list of
     * exactly one tag gets the named question. An empty list falls into the multiple branch and
     * asks about "0 tags".
     */
    public static void showDeleteTagConfirm(@NotNull List<Branch> tags, @NotNull RepoRef repoRef, @NotNull Set attached,
        @NotNull RefreshSink refreshSink, @NotNull UiContext uiContext) {
        List<String> tagNames = new ArrayList<>();
        String kind;
        String question;
        String detail;
        if (tags.size() == 1) {
            String tagName = tags.get(0).getShortName();
            kind = "Single";
            question = "Do you want to delete the tag '" + tagName + "'?";
            detail = "You will not be able to restore it.";
            tagNames.add(tagName);
        } else {
            kind = "Multiple";
            question = "Do you want to remove " + tags.size() + " tags?";
            detail = "You will not be able to restore them.";
            for (Branch tag : tags) {
                tagNames.add(tag.getShortName());
            }
        }
        new DeleteTagsConfirmDialog("sgTagDeleteConfirm" + kind, Translations.delete(), question, detail, Translations.delete(), true,
                uiContext, attached, repoRef, tagNames, refreshSink).open(Gravity.DEFAULT);
    }

    /**
     * If any selection is a tracking branch, only those tracking branches go to the remote
     * confirmation, and the method returns. Local selections are then left out in that call.
     * Otherwise only local branches are kept. An empty result opens no dialog.
     */
    public static void deleteBranches(@NotNull List<BranchSelection> selections, @NotNull RepoRef repoRef, @Nullable Worktree worktree,
        @Nullable WorktreeManager dialogOwner, @NotNull ActionEnvironment env) {
        List<BranchSelection> trackingSelections = filterWithRemote(selections);
        if (trackingSelections.size() > 0) {
            List<Branch> trackingBranches = new ArrayList<>();
            for (BranchSelection selection : trackingSelections) {
                trackingBranches.add(selection.getRef());
            }
            confirmDeleteFromRemote(trackingBranches, repoRef, env.getRefreshSink(), env.getUiContext());
            return;
        }
        selections = filterTracked(selections);
        if (selections.size() > 0) {
            deleteLocalBranches(selections, repoRef, worktree, dialogOwner, env);
        }
    }

    /**
     * The loop keeps one remote name only while every branch has a remote and all the names agree.
     * A missing remote or a second, different name sets it back to null. For example, two branches
     * on "origin" give the label "Delete from remote repository 'origin'", while one branch on
     * "origin" and one on "upstream" give the plain label.
     */
    public static void confirmDeleteFromRemote(@NotNull List<Branch> branches, @NotNull RepoRef repoRef,
        @NotNull RefreshSink refreshSink, @NotNull UiContext uiContext) {
        String text = null;
        for (Branch branch : branches) {
            UserIdentity remotename = branch.getRemote();
            if (remotename == null) {
                text = null;
                break;
            }
            String s = remotename.getName();
            if (text != null && !text.equals(s)) {
                text = null;
                break;
            }
            text = s;
        }
        final boolean flag = text != null;
        String optionLabel = flag ? "Delete from remote repository '" + text + "'"
                : "Delete from remote repository";

        String kind;
        String question;
        // As with tags, a list of any size other than one is worded as multiple.
        if (branches.size() == 1) {
            String branchName = branches.get(0).getName();

            kind = "Single";
            question = "Do you want to delete the branch '" + branchName + "'?";
        } else {
            kind = "Multiple";
            question = "Do you want to delete " + branches.size() + " branches?";
        }

        final OptionConfirmDialog askdialog = new OptionConfirmDialog(
        AbstractDialog.WARNING, "sgBranchDeleteRemoteConfirm" + kind,
        Translations.delete(), question,
        "If you don't delete the branch from the remote repository, it may come back with the next fetch.", optionLabel, PRESELECT_DELETE_FROM_REMOTE.getValue(),
        Translations.delete(), Translations.cancel(), false,
        uiContext
        );

        // The callback gets the dialog itself along with the repository, the branches and the
        // refresh sink.
        askdialog.open(new DeleteRemoteBranchesCallback(askdialog, repoRef, branches, refreshSink));

    }

    /**
     * Checks each selection, opens a worktree or confirmation dialog, and collects both the local
     * branches to delete and the remote branches they track. A forced selection needs
     * ForceDeleteConfirmation first, and declining it cancels everything. Because the question is
     * asked once per forced selection, picking several forced branches asks several times.
     * creatable is true if any selection is creatable, and it changes the detail text.
     */
    public static void deleteLocalBranches(@NotNull List<BranchSelection> selections, @NotNull RepoRef repoRef,
        @Nullable Worktree worktree, @Nullable WorktreeManager worktreeManager, @NotNull ActionEnvironment env) {
        UiContext uiContext = env.getUiContext();
        String title;
        String question;
        List<Branch> branches = new ArrayList<>();
        List<Branch> remotes = new ArrayList<>();
        boolean creatable = false;

        if (selections.size() == 1) {
            BranchSelection branchSelection = selections.get(0);
            if (branchSelection.isForced()) {
                if (!ForceDeleteConfirmation.ask(uiContext)) {
                    return;
                }
            }

            creatable = branchSelection.isCreatable();

            Branch branch = branchSelection.getRef();

            // A branch that is checked out in a worktree is handled wholly by the remove-worktree
            // dialog, so no delete dialog is built.
            if (deleteWorktreeBranch(repoRef, branchSelection, worktree, worktreeManager, env, uiContext)) {
                return;
            }

            String branchName = branch.getName();

            title = "Single";
            question = "Do you want to delete the local branch '" + branchName + "'?";

            branches.add(branch);
            collectRemoteBranch(branchSelection, remotes);
        } else {
            title = "Multiple";
            question = "Do you want to delete " + selections.size() + " local branches?";

            // With no worktree, the empty set lets every branch pass the worktree check below.
            Set<Branch> worktreeBranches = worktree != null ? worktree.getAll() : Set.of();

            for (BranchSelection branchSelection : selections) {
                if (branchSelection.isForced()) {
                    if (!ForceDeleteConfirmation.ask(uiContext)) {
                        return;
                    }
                }

                creatable |= branchSelection.isCreatable();

                Branch branch = branchSelection.getRef();
                // One branch in a worktree stops the whole batch before any dialog opens, because
                // such branches must be deleted one at a time.
                if (worktreeBranches.contains(branch)) {
                    Dialogs.showInformation("sgBranchDeleteMultipleWithWorktreesNotPossible",
                            Translations.delete(),
                            "Branches attached to worktrees can't be deleted together.",
                            "At least one of the selected branches is attached to a worktree. Branches attached to worktrees must be deleted one by one.",
                            false, uiContext, new ArgumentItem[0]
                    );
                    return;
                }

                branches.add(branch);
                collectRemoteBranch(branchSelection, remotes);
            }
        }

        // A tracked remote branch that is also in the local deletion list is dropped from the
        // remote list, so it is not offered twice.
        remotes.removeAll(branches);

        Branch remote = Lists.singleOrNull(remotes);
        String detail;
        // The detail text is chosen in this order: a creatable warning first, then the single
        // tracked remote, then two or more tracked remotes, then a general warning.
        if (creatable) {
            detail = "You may lose unpushed changes or it might be complicated to restore the branch(es)!";
        } else if (remote != null) {
            detail = "Your local branch is tracking branch '" + remote.getName()
                    + "'. Decide whether you also want to delete this branch from the remote repository.";
        } else if (remotes.size() >= 2) {
            detail = "Your local branches are tracking remote branches. Decide whether you also want to delete these branch from the remote repository.";
        } else {
            detail = "It might be complicated to restore deleted branches.";
        }

        // With no tracked remotes, a plain confirm is enough. Otherwise the dialog also asks
        // whether to delete the tracked branches from the remote.
        if (remotes.isEmpty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(
            AbstractDialog.WARNING, "sgBranchDeleteLocalConfirm" + title,
            Translations.delete(), question, detail,
            Translations.delete(), Translations.cancel(), !creatable,
            uiContext
            );
            confirmDialog.open(new DeleteLocalBranchesCallback(repoRef, branches, env));
        } else {
            String dialogquestion = remote != null ? describeRemoteDelete(remote)
                    : "Delete tracked branches from remote repository";
            DeleteLocalAndRemoteBranchesDialog dialog = new DeleteLocalAndRemoteBranchesDialog(
            AbstractDialog.WARNING, "sgBranchDeleteLocalConfirm" + title,
            Translations.delete(), question, detail,
            Translations.delete(), Translations.cancel(), !creatable,
            uiContext, dialogquestion,
            branches, remotes, repoRef, env
            );
            dialog.open(Gravity.DEFAULT);
        }
    }

    /**
     * Adds the selection's base ref only when it exists and has a remote. A null base ref, or one
     * with no remote, adds nothing.
     */
    private static void collectRemoteBranch(BranchSelection branchSelection, List<Branch> remotes) {
        Branch branch = branchSelection.getBaseRef();
        if (branch == null) {
            return;
        }
        UserIdentity remote = branch.getRemote();
        if (remote != null) {
            remotes.add(branch);
        }
    }

    private static void showMessage(Job job, String s, RefreshSink refreshSink) {
        refreshSink.post(job, new TaskOptions(s));
    }

    /**
     * Keeps, in input order, only the selections whose branch tracks a remote.
     */
    private static List<BranchSelection> filterWithRemote(List<BranchSelection> selections) {
        List<BranchSelection> result = new ArrayList<>();
        for (BranchSelection selection : selections) {
            Branch branch = selection.getRef();
            if (!branch.isTracking()) {
                continue;
            }
            result.add(selection);
        }

        return result;
    }

    /**
     * Keeps, in input order, only the selections whose branch is local.
     */
    private static List<BranchSelection> filterTracked(List<BranchSelection> selections) {
        List<BranchSelection> result = new ArrayList<>();
        for (BranchSelection selection : selections) {
            Branch branch = selection.getRef();
            if (!branch.isLocal()) {
                continue;
            }
            result.add(selection);
        }

        return result;
    }

    /**
     * Builds text such as "Delete branch 'x' from remote repository 'origin'". The only caller
     * passes a branch taken from collectRemoteBranch, which added it only when its remote was
     * non-null, so the assertion holds there.
     */
    private static String describeRemoteDelete(@NotNull Branch branch) {
        StringBuilder builder = new StringBuilder();
        builder.append("Delete branch");
        builder.append(" '");
        builder.append(branch.getShortName());
        builder.append("'");
        builder.append(" from remote repository");

        UserIdentity remotename = Asserts.assertNotNull(branch.getRemote());

        builder.append(" '");
        builder.append(remotename.getName());
        builder.append("'");
        return builder.toString();
    }
}
