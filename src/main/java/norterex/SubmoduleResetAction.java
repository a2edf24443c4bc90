/*
 * Decides when a submodule reset is offered and starts it. Candidates are the selected entries
 * whose submodule state is null or INITIALIZED and whose recorded commit changed, staged or not.
 * perform collects those candidates and asks for confirmation through a dialog chosen by their
 * count. On confirmation it queues ResetTask for one candidate or ResetMultipleTask for several.
 * isPending checks a separate condition: whether any entry's type is in EntryType.CHANGED_TYPES.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleResetAction extends ConfigAction {

    public SubmoduleResetAction(@NotNull RepositoryActionHost actionHost, @NotNull AppContext treeModel) {
        super(actionHost, treeModel);
    }

    @Override
    public boolean isApplicable(@NotNull ActionEvent e) {
        return hasCandidates(e.getSubmodules());
    }

    @Override
    public void perform(@NotNull ActionEvent e) {
        resetSubmodules(environment, appContext, e.getSubmodules());
    }

    @Override
    public boolean isPending(@NotNull ActionEvent e) {
        return hasPendingChange(e.getSubmodules());
    }

    // ----------------------------------------------- utility ---

    @NotNull
    public static Set getResetCandidates(@NotNull SubmoduleCollection submodules) {
        // The set stays null until the first match, so a selection with no matches returns the
        // empty set without allocating, and the HashSet drops duplicates.
        Set<WorkingTreeFile> candidates = null;
        for (WorkingTreeFile submodule : (Collection<WorkingTreeFile>) submodules.getEntries()) {
            SubmoduleState state = submodule.getState();
            // A null state passes like INITIALIZED; every other state, such as UNREGISTERED, skips
            // the entry.
            if (state != null && state != SubmoduleState.INITIALIZED) continue;
            EntryType gitStatus = submodule.getEntryType();
            if (gitStatus == EntryType.COMMIT_CHANGED || gitStatus == EntryType.COMMIT_CHANGED_STAGED) {
                if (candidates == null) {
                    candidates = new HashSet<>();
                }
                candidates.add(submodule);
            }
        }
        return candidates == null ? Collections.emptySet() : candidates;
    }

    public static void showResetConfirm(ActionEnvironment context, AppContext treeModel,
                                        Set candidates,
                                        @NotNull CompletionCallback dispatch) {
        // Callers must pass at least one candidate, which is the same test hasCandidates uses to
        // enable the action.
        Assertions.isTrue(candidates.size() >= 1);

        // With one candidate, the question names its path and the dialog uses the single-confirm
        // id. With three, for example, the question gives the count and the dialog uses the
        // Multiple id, so the two dialogs keep separate ids.
        if (candidates.size() == 1) {
            WorkingTreeFile submodule = (WorkingTreeFile) candidates.iterator().next();
            String question = SubmoduleTexts.getResetSubmoduleQuestion(submodule.getRef().getPath());
            new ConfirmDialog("sgSubmoduleResetConfirm", SubmoduleTexts.getResetSubmoduleTitle(), question, SubmoduleTexts.getResetCommitHint(),
                    SubmoduleTexts.getResetVerb(), false, context.getUiContext())
                    .confirmAndRun(new ResetTask(context, submodule, dispatch, treeModel));
        } else {
            String question = SubmoduleTexts.getResetSubmodulesQuestion(candidates.size());
            new ConfirmDialog("sgSubmoduleResetConfirmMultiple", SubmoduleTexts.getResetSubmoduleTitle(), question, SubmoduleTexts.getResetCommitHint(),
                    SubmoduleTexts.getResetVerb(), false, context.getUiContext())
                    .confirmAndRun(new ResetMultipleTask(context, candidates, dispatch, treeModel));
        }
    }

    public static boolean hasCandidates(@NotNull SubmoduleCollection submodules) {
        return getResetCandidates(submodules).size() >= 1;
    }

    public static void resetSubmodules(@NotNull ActionEnvironment context,
                                       @NotNull AppContext treeModel,
                                       @NotNull SubmoduleCollection submodules) {
        Set candidates = getResetCandidates(submodules);
        // The environment's completion callback passes through to the refresh task that finally
        // runs.
        CompletionCallback dispatch = context.getCompletionCallback();
        SubmoduleResetAction.showResetConfirm(context, treeModel, candidates, dispatch);
    }

    public static boolean hasPendingChange(@NotNull SubmoduleCollection submodules) {
        return submodules.anyEntryTypeIn(EntryType.CHANGED_TYPES);
    }
}
