/*
 * Find-object provider for a working-copy window. It searches within the first selected
 * working-tree entry and asks whether a found branch should be checked out or opened in the Log.
 * Picked objects are opened through the log window opener. The forWorkingCopy factory passes the
 * same host as both context and context4.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.Nullable;

/*package*/ class FindObjectBranchProvider extends FindObjectProvider {

    final WorkingCopyContext workingCopy;
    final RepositoryActionHost context4;

    final LogWindowOpener branchOpener;

    /*package*/ FindObjectBranchProvider(OpenRepositoriesController selection, RepositoryActionHost context, AppContext settings, BranchHolder model, WorkingCopyContext workingCopy, RepositoryActionHost context4, LogWindowOpener branchOpener) {
        super(selection, context, settings, model);

        this.workingCopy = workingCopy;
        this.context4 = context4;

        this.branchOpener = branchOpener;
    }

    @Nullable
    @Override
    protected NodeHandle getTargetRef() {
        // Only the first selected entry counts. With no selection the result is null, and search
        // then returns only the fast results.
        WorkingTreeEntry entry = (WorkingTreeEntry) IterableUtil.first(workingCopy.getSelection());
        return entry != null ? entry.getNode() : null;
    }

    @Override
    protected void applyCommit(Branch target, NodeHandle targetRef) {
        new ChoiceDialog(
                "sgFindObjectOpenBranchWt",
                "Open Branch",
                "What do you want to do with the branch?",
                "You either can check it out or open it in the Log.",
                "Check Out",
                "Open in Log",
                false,
                context4.getUiContext())
                .show(new FindObjectBranchAction(
                        this,
                        target,
                        targetRef
                ));
    }

    @Override
    protected void applyObject(NamedRef target, NodeHandle targetRef) {
        // Used for both branches and wrapped commit ids. The target is resolved to a selection in
        // the working copy, then the log window is opened with the host's refresh and open sinks.
        final RefSelection repoSelection = workingCopy.resolve(target, null);
        branchOpener.open(targetRef, repoSelection, context4.getRefreshSink(), context4.getOpenSink());
    }
}
