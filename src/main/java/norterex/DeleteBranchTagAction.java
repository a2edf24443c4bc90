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
    public final boolean isEnabled(@NotNull ActionEvent actionevent) {
        return isSafeToDelete(getSelection(actionevent), actionevent.getCurrentGroup());
    }

    @Override
    public final boolean isVisible(@NotNull ActionEvent actionEvent) {
        return actionEvent.hasSelection() && getSelection(actionEvent).hasOnlyKinds(SelectionKind.branchLocal, SelectionKind.branchRemote, SelectionKind.tag);
    }

    @Override
    public final void perform(@NotNull ActionEvent actionEvent) {
        if (!actionEvent.require("Select the branch to delete.", true, true, true)) {
            return;
        }
        deleteSelection(getSelection(actionEvent), worktrees, dialogOwner, actionEnvironment);
    }

    @NotNull
    private ItemSelection getSelection(@NotNull ActionEvent actionevent) {
        ItemSelection refselection3 = actionevent.getSelection(true);
        return refselection3;
    }

    private static void deleteSelection(ItemSelection refselection3, WorktreeModel worktreeModel, WorktreeManager worktreeManager, ActionEnvironment environment) {
        RepoRef repoRef = refselection3.getRepository();
        List<BadgeRenderer> list = refselection3.getTags();
        if (list.size() > 0) {
            deleteWorktreeSelection(environment, list, repoRef, worktreeModel);
            return;
        } else {
            deleteBranches(BadgeRenderer.toSelections(refselection3.getBranchRefs()), repoRef, refselection3.getExtra(), worktreeManager, environment);
            return;
        }
    }

    private static void deleteWorktreeSelection(ActionEnvironment actionenvironment, List<BadgeRenderer> starlinglayoutarg, RepoRef repoRef, WorktreeModel worktreeModel) {
        List<Branch> arrayForCollection = new ArrayList<>(starlinglayoutarg.size());
        for (BadgeRenderer badge : starlinglayoutarg) {
            arrayForCollection.add(badge.getBranch());
        }
        showDeleteTagConfirm(arrayForCollection, repoRef, worktreeModel.getAttached(), actionenvironment.getRefreshSink(), actionenvironment.getUiContext());
    }

    private static boolean isSafeToDelete(@NotNull ItemSelection refselection3, @Nullable RefGroup refgroup) {
        if (refselection3.isBranchOnly()) {
            for (AnchorSpec ref : refselection3.getBranchRefs()) {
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
        if (refselection3.hasExactlyKinds(SelectionKind.tag)) {
            return true;
        }
        if (refselection3.hasExactlyKinds(SelectionKind.other)) {
            return false;
        }
        return refgroup != null && refgroup.isCurrent();
    }

    private static boolean deleteWorktreeBranch(@NotNull RepoRef repoRef, @NotNull BranchSelection selection, @Nullable Worktree worktree, @Nullable WorktreeManager worktreeManager, @NotNull ActionEnvironment env,
            @NotNull UiContext uicontext) {
        Branch branch = selection.getRef();
        WorktreeRef worktreeRef = Worktree.locateBranch(branch, worktree);
        if (worktreeRef == null) {
            return false;
        }

        Asserts.assertNotNull(worktreeManager);

        Path file = worktreeRef.getPath();
        List<Branch> arrayList = new ArrayList<>();
        collectRemoteBranch(selection, arrayList);

        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Local branch '");
        stringbuilder.append(branch.getShortName());
        stringbuilder.append("' is attached to worktree '");
        stringbuilder.append(file);
        stringbuilder.append("'.\n\n");
        stringbuilder.append("Before deleting the local branch, the worktree needs to be removed.");

        RemoveWorktreeDialog dialog = new RemoveWorktreeDialog(
        AbstractDialog.WARNING, "sgBranchDeleteWorktreeConfirm", "Remove Worktree", "Do you want remove worktree '" + branch.getShortName() + "'?", stringbuilder.toString(),
        "Remove Worktree", Translations.cancel(), true, uicontext, arrayList,
        worktreeManager, file, repoRef, worktree, branch, env);
        dialog.open(Gravity.DEFAULT);
        return true;
    }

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

    public static void deleteBranches(@NotNull List<BranchSelection> starlinglayoutarg, @NotNull RepoRef repoRef, @Nullable Worktree worktree,
        @Nullable WorktreeManager dialogOwner, @NotNull ActionEnvironment env) {
        List<BranchSelection> list1 = filterWithRemote(starlinglayoutarg);
        if (list1.size() > 0) {
            List<Branch> list2 = new ArrayList<>();
            for (BranchSelection selection : list1) {
                list2.add(selection.getRef());
            }
            confirmDeleteFromRemote(list2, repoRef, env.getRefreshSink(), env.getUiContext());
            return;
        }
        starlinglayoutarg = filterTracked(starlinglayoutarg);
        if (starlinglayoutarg.size() > 0) {
            deleteLocalBranches(starlinglayoutarg, repoRef, worktree, dialogOwner, env);
        }
    }

    public static void confirmDeleteFromRemote(@NotNull List<Branch> starlinglayoutarg, @NotNull RepoRef repoRef,
        @NotNull RefreshSink refreshSink, @NotNull UiContext uiContext) {
        String text = null;
        for (Branch branch : starlinglayoutarg) {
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
        String text2 = flag ? "Delete from remote repository '" + text + "'"
                : "Delete from remote repository";

        String s1;
        String s2;
        if (starlinglayoutarg.size() == 1) {
            String s3 = starlinglayoutarg.get(0).getName();

            s1 = "Single";
            s2 = "Do you want to delete the branch '" + s3 + "'?";
        } else {
            s1 = "Multiple";
            s2 = "Do you want to delete " + starlinglayoutarg.size() + " branches?";
        }

        final OptionConfirmDialog askdialog = new OptionConfirmDialog(
        AbstractDialog.WARNING, "sgBranchDeleteRemoteConfirm" + s1,
        Translations.delete(), s2,
        "If you don't delete the branch from the remote repository, it may come back with the next fetch.", text2, PRESELECT_DELETE_FROM_REMOTE.getValue(),
        Translations.delete(), Translations.cancel(), false,
        uiContext
        );

        askdialog.open(new DeleteRemoteBranchesCallback(askdialog, repoRef, starlinglayoutarg, refreshSink));

    }

    public static void deleteLocalBranches(@NotNull List<BranchSelection> starlinglayoutarg, @NotNull RepoRef repoRef,
        @Nullable Worktree worktree, @Nullable WorktreeManager worktreeManager, @NotNull ActionEnvironment env) {
        UiContext uicontext = env.getUiContext();
        String title;
        String question;
        List<Branch> branches = new ArrayList<>();
        List<Branch> remotes = new ArrayList<>();
        boolean creatable = false;

        if (starlinglayoutarg.size() == 1) {
            BranchSelection branchselection = starlinglayoutarg.get(0);
            if (branchselection.isForced()) {
                if (!ForceDeleteConfirmation.ask(uicontext)) {
                    return;
                }
            }

            creatable = branchselection.isCreatable();

            Branch branch = branchselection.getRef();

            if (deleteWorktreeBranch(repoRef, branchselection, worktree, worktreeManager, env, uicontext)) {
                return;
            }

            String branchName = branch.getName();

            title = "Single";
            question = "Do you want to delete the local branch '" + branchName + "'?";

            branches.add(branch);
            collectRemoteBranch(branchselection, remotes);
        } else {
            title = "Multiple";
            question = "Do you want to delete " + starlinglayoutarg.size() + " local branches?";

            Set<Branch> set1 = worktree != null ? worktree.getAll() : Set.of();

            for (BranchSelection branchselection : starlinglayoutarg) {
                if (branchselection.isForced()) {
                    if (!ForceDeleteConfirmation.ask(uicontext)) {
                        return;
                    }
                }

                creatable |= branchselection.isCreatable();

                Branch branch = branchselection.getRef();
                if (set1.contains(branch)) {
                    Dialogs.showInformation("sgBranchDeleteMultipleWithWorktreesNotPossible",
                            Translations.delete(),
                            "Branches attached to worktrees can't be deleted together.",
                            "At least one of the selected branches is attached to a worktree. Branches attached to worktrees must be deleted one by one.",
                            false, uicontext, new ArgumentItem[0]
                    );
                    return;
                }

                branches.add(branch);
                collectRemoteBranch(branchselection, remotes);
            }
        }

        remotes.removeAll(branches);

        Branch remote = Lists.singleOrNull(remotes);
        String detail;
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

        if (remotes.isEmpty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(
            AbstractDialog.WARNING, "sgBranchDeleteLocalConfirm" + title,
            Translations.delete(), question, detail,
            Translations.delete(), Translations.cancel(), !creatable,
            uicontext
            );
            confirmDialog.open(new DeleteLocalBranchesCallback(repoRef, branches, env));
        } else {
            String dialogquestion = remote != null ? describeRemoteDelete(remote)
                    : "Delete tracked branches from remote repository";
            DeleteLocalAndRemoteBranchesDialog dialog = new DeleteLocalAndRemoteBranchesDialog(
            AbstractDialog.WARNING, "sgBranchDeleteLocalConfirm" + title,
            Translations.delete(), question, detail,
            Translations.delete(), Translations.cancel(), !creatable,
            uicontext, dialogquestion,
            branches, remotes, repoRef, env
            );
            dialog.open(Gravity.DEFAULT);
        }
    }

    private static void collectRemoteBranch(BranchSelection branchselection, List<Branch> starlinglayoutarg) {
        Branch branch = branchselection.getBaseRef();
        if (branch == null) {
            return;
        }
        UserIdentity remote = branch.getRemote();
        if (remote != null) {
            starlinglayoutarg.add(branch);
        }
    }

    private static void showMessage(Job job, String s, RefreshSink refreshSink) {
        refreshSink.post(job, new TaskOptions(s));
    }

    private static List<BranchSelection> filterWithRemote(List<BranchSelection> starlinglayoutarg) {
        List<BranchSelection> arraylist = new ArrayList<>();
        for (BranchSelection selection : starlinglayoutarg) {
            Branch branch = selection.getRef();
            if (!branch.isTracking()) {
                continue;
            }
            arraylist.add(selection);
        }

        return arraylist;
    }

    private static List<BranchSelection> filterTracked(List<BranchSelection> starlinglayoutarg) {
        List<BranchSelection> arraylist = new ArrayList<>();
        for (BranchSelection selection : starlinglayoutarg) {
            Branch branch = selection.getRef();
            if (!branch.isLocal()) {
                continue;
            }
            arraylist.add(selection);
        }

        return arraylist;
    }

    private static String describeRemoteDelete(@NotNull Branch branch) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Delete branch");
        stringbuilder.append(" '");
        stringbuilder.append(branch.getShortName());
        stringbuilder.append("'");
        stringbuilder.append(" from remote repository");

        UserIdentity remotename = Asserts.assertNotNull(branch.getRemote());

        stringbuilder.append(" '");
        stringbuilder.append(remotename.getName());
        stringbuilder.append("'");
        return stringbuilder.toString();
    }
}
