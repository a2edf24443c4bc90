/*
 * Turns a selection into revert requests: subclasses map each item to a commit through toRevision,
 * revertCommits asks for confirmation, and startRevert queues a RevertTask. When branch prefixes
 * produce a caution, the dialog offers only a revert without commit; otherwise a choice dialog
 * offers Revert & Commit next to Revert. revertFiles confirms a file-level revert without
 * committing.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RevertOperation {

    final ActionEnvironment        environment;
    final AppContext appContext;


    /**
     * Returns null for items that cannot be reverted; revertCommits skips them.
     */
    @Nullable
    protected abstract ObjectId toRevision(Object item);


    protected RevertOperation(@NotNull ActionEnvironment environment, @NotNull AppContext appContext) {

        this.environment = environment;
        this.appContext    = appContext;
    }


    public void revertCommits(Model model, List selection) {

        List<ObjectId> commits = new ArrayList<>(selection.size());
        for (Object item : selection) {
            ObjectId commit = toRevision(item);
            if (commit == null) {
                continue;
            }
            commits.add(commit);
        }
        // If no item maps to a commit, no dialog is shown.
        if (commits.isEmpty()) {
            return;
        }

        UiContext           ui     = environment.getUiContext();
        String         title  = "Revert";
        String         entity = (commits.size() == 1) ? "commit" : "commits";
        // Suffix for the dialog key, e.g. "sgRevertAndCommitConfirmSingle" for one commit and the
        // Multiple variant otherwise.
        String         num    = (commits.size() == 1) ? "Single" : "Multiple";
        String  question = "Do you want to revert the selected " + entity + "?";
        String description =
                "This will undo the changes introduced with the selected " + entity + ".";
        String options =
                "Revert";
        String prefixes =
                BranchPrefixes.warningFor(model, "reverting");
        // buildMergeMessage appends the caution after the description; its null count adds no
        // octopus line.
        if (prefixes != null) {
            // Skip committing in case Branch Prefixes are set up.
            new ConfirmDialog("sgRevertNoCommitConfirm" + num,
                    title, question, MergeActions.buildMergeMessage(null, description, prefixes),
                    options, false, ui).
                    runIfConfirmed(new RevertWithoutCommit(this, model, commits));
            return;
        }
        new ChoiceDialog("sgRevertAndCommitConfirm" + num,
                title, question, description, "Revert & Commit",
                options, false, ui).runIfConfirmed(new RevertAndCommit(this, model, commits));
    }


    /**
     * The single-file message casts the first item to ContextRef for its file name; other sizes
     * show the count, e.g. 4 files.
     */
    public void revertFiles(Model model, ObjectId from, List files) {

        String message =
                (files.size() == 1) ?
                        "Do you want to revert changes of '" + ((ContextRef) Lists.first(files)).getFileName() + "'?" :
                        "Do you want to revert changes of " + files.size() + " files?";
        new ConfirmDialog("sgRevertConfigurationFile",
                RevertMessages.getTitle(), message,
                "Only changes of these files will be reverted (without committing).",
                RevertMessages.getButtonText(), false, environment.getUiContext()).
                runIfConfirmed(new RevertFilesAction(this, model, from, files));
    }


    /**
     * commitResult is passed to RevertTask together with reflog operations and preferences from
     * the app context.
     */
    void startRevert(Model model, List commits, boolean commitResult) {
        environment.getRefreshSink().submit(
                new RevertTask(model, commits, commitResult,
                        environment.getRepository(), appContext, appContext.createReflogOperations(), appContext.getPreferences()),
                new TaskOptions("Revert"));
    }
}
