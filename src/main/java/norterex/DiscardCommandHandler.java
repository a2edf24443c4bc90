/*
 * Decides when discarding local changes is available and routes the request. isEnabled accepts
 * file selections with relevant index or work-tree states, submodule reset candidates, or a single
 * repository in a rebase or merge. perform takes one of three routes: a submodule scope schedules
 * a background task, reset candidates open a submodule reset prompt, and anything else goes to
 * discardChanges. discardChanges splits the changes into the two sets shown by DiscardCommand and
 * opens that dialog. discardWithChecks can first offer to abort an in-progress operation when
 * CanAbortDiscardProp is on.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.q.core.prop.QPropB;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DiscardCommandHandler extends ConfigAction {

    private static final QPropB canAbortProp = new CanAbortDiscardProp();

    private final OperationContext context;
    private final ChangeViewer callback;

    final RepositoryModel repoModel;

    public DiscardCommandHandler(final ChangeViewer callback, final OperationContext context, final RepositoryActionHost dialogHost, final AppContext app) {
        super(dialogHost, app);

        this.callback = callback;
        this.context = context;
        repoModel = dialogHost.getRepositoryModel();
    }

    @Override
    public boolean isEnabled(@NotNull final ActionEvent event) {
        final SelectedFiles selection = event.getFileSelection();

        // With no files selected, only the repository-state check at the end applies.
        if (selection.getFileCount() > 0) {
            if (selection.hasIndexStates(stagedStatuses) ||
                    selection.hasWorkTreeStates(untrackedStatuses)) {
                return true;
            }

            // A single submodule reset candidate is enough to enable the action.
            if (SubmoduleResetAction.getResetCandidates(selection).size() >= 1){
              return true;
            }
        }

        final RepositoryScope refs = event.getRepositoryScope();

        // The fallback enables the action only for a single repository that is in one of the
        // states in conflictStatuses.
        return refs.isSingleRepository() && refs.isInAnyState(conflictStatuses);
    }

    @Override
    public void perform(@NotNull final ActionEvent event) {
        final SelectionInfo props = event.getSelectionInfo();

        final ChangeFilter filter = new ChangeFilter(stagedStatuses, untrackedStatuses, deleteStatuses, false);

        final SubmoduleHolder refSubmodule = event.getRepositoryScope().getSubmodule();
        // A submodule scope takes priority over the file selection.
        if(refSubmodule != null){
            final Ref submoduleRef = refSubmodule.getRef();
            discardWithSelection(submoduleRef, refSubmodule, filter, props);
        } else {
            final Set submodules = SubmoduleResetAction.getResetCandidates(event.getFileSelection());
            // Submodule reset candidates take priority over a plain file discard.
            if(submodules.size() >= 1){
              SubmoduleResetAction.showResetConfirm(host.getExecutor(), app, submodules, host.getServices());
            } else {
                // The index-focus flag is passed on as checkIndex, which turns on the index-only
                // check in discardChanges.
                final boolean isSubmoduleScope = event.isIndexFocused();
                final FileChangeSet changes = FileChangeSet.from(event.getFileSelection(), filter);
                discardChanges(changes, props, false, isSubmoduleScope);
            }
        }
    }

    //-----------------------------------------------------------
    // Internals
    //-----------------------------------------------------------
    private void discardWithSelection(final Ref ref, final SubmoduleHolder refSubmodule, final ChangeFilter filter, final SelectionInfo props) {
        host.getTaskRunner().schedule(new SubmoduleDiscardTask(this, filter, ref, app.getStatusRefresher(), refSubmodule, ref, props));
    }

    void discardWithChecks(final Ref ref, final FileChangeSet changes, final SelectionInfo props) {
        // With the option off, which is the default, no abort is ever offered.
        if(!canAbortProp.getValue()){
            discardDirect(ref, changes, props);
            return;
        }

        final Model model = ref.getModel();

        ApiPair pair = null;
        // An abort is prepared only while the status reports an in-progress operation.
        // prepareAbort returning null also falls back to a plain discard.
        if (ref.getStatus().isInProgress()){
            pair = AbortHelper.prepareAbort(model, DiscardTexts.title(), repoModel, app, app.getCommandExecutor(), context, host.getUi());
        }

        // A non-null pair continues asynchronously: its first element is awaited, then
        // AbortConfirmedCallback takes over.
        if(pair == null){
            discardDirect(ref, changes, props);
        } else {
            ((DeferredResult)pair.first).then(new AbortConfirmedCallback(this, pair, ref, changes, props));
        }
    }

    void discardDirect(final Ref ref, final FileChangeSet changes, final SelectionInfo props) {
        // The in-progress flag becomes the dialog's confirmReset flag. checkIndex is false here.
        discardChanges(changes, props, ref.getStatus().isInProgress(), false);
    }

    private void discardChanges(final FileChangeSet changes, final SelectionInfo props, final boolean canReset, final boolean checkIndex) {
        // The first set becomes the dialog's index set and the second its work-tree set.
        final Set stagedFiles = new HashSet<>();
        final Set filteredFiles = new HashSet<>();

        boolean stagedMode = false;
        boolean checkIndexOnly = false;

        for (final FileChange change : changes.getChanges()) {
            // In index-focused mode, any work-tree modification blocks the discard further down.
            if (checkIndex && !FileState.isUnmodified(change.getWorkTreeState())) {
                checkIndexOnly = true;
            }
            final StatusCode status = change.getIndexState();
            // A staged index state puts the change in the work-tree set and switches on
            // stagedMode.
            if (StatusCode.isStaged(status)) {
                filteredFiles.add(change);
                stagedMode = true;
            } else if(change.getSubmoduleState() != null) {
                filteredFiles.add(change);
            }

            final FileState type = change.getWorkTreeState();
            final ChangeUtil source = change.getKind();

            // Untracked-like, conflicted or deleted changes go into the work-tree set. They also
            // go into the index set unless their index state is CONFLICTED. For example, an
            // untracked file with a non-conflicted index state lands in both sets.
            if (untrackedStatuses.contains(type) || type == FileState.CONFLICTED || source == ChangeUtil.DELETED) {
                if(status != StatusCode.CONFLICTED) {
                    stagedFiles.add(change);
                }
                filteredFiles.add(change);
            }
        }

        // The "nothing to discard" message takes precedence over the index-only message.
        if (stagedFiles.isEmpty() && filteredFiles.isEmpty()) {
            Dialogs.showMessage("sgDiscardNoFilesFound", DiscardTexts.title(),
                    "There is nothing to discard.",
                    "Neither staged files nor locally changed files were found.",
                    false, host.getUi());
            return;
        }

        if(checkIndexOnly) {
            Dialogs.showMessageWithButtons("sgDiscardNotApplicableForIndexFiles", DiscardTexts.title(),
                    "Discarding Index changes is not possible.",
                    "You have selected to discard only the Index changes of one or more files. However, at least one of the files is also modified in the working tree. It is not possible to discard only Index changes in this case.\n\nIf you actually want to discard the working tree changes, select the file in the working tree table.",
                    false, host.getUi(), new ArgumentItem[0]);
            return;
        }

        // Without any staged index state, the index set is emptied. DiscardCommand then disables
        // the Index option and preselects HEAD.
        if(!stagedMode){
            stagedFiles.clear();
        }

        final DiscardCommand dialog = new DiscardCommand(new FileChangeSet(stagedFiles), new FileChangeSet(filteredFiles),
                props.stagedFiles, canReset, callback, app.getPreferences(), app.getConfirmationSettings(), app.getDialogStateManager().getStore(), host.getUi());
        // Stashing is allowed before the dialog opens. The dialog itself may still disable it for
        // conflicts or unstashable selections.
        dialog.setStashable(true);
        dialog.open(new DiscardDialogCallback(this, dialog, canReset));
    }

    void runDiscardTask(final Job discardTask, final boolean isSubmoduleScope) {
        final TaskOptions options = new TaskOptions("Discard");
        // A submodule scope runs the task with a null scope. Otherwise the default scope of
        // TaskOptions is kept.
        if (isSubmoduleScope) {
            options.setScope(null);
        }
        host.getTaskRunner().run(discardTask, options);
    }

    /**
     * Index states that make a selection discardable. The same set is used for the change filter.
     */
    private static final Set stagedStatuses = StatusCode.setOf(StatusCode.ADDED, StatusCode.REMOVED, StatusCode.CONFLICTED, StatusCode.RENAMED, StatusCode.MODIFIED);
    /**
     * Work-tree states that enable the action and place changes in both dialog sets.
     */
    private static final Set untrackedStatuses = FileState.setOf(FileState.MISSING, FileState.REMOVED, FileState.MODIFIED, FileState.UNTRACKED);
    private static final Set deleteStatuses = ChangeUtil.setOf(ChangeUtil.DELETED);
    /**
     * Repository states in which discard stays enabled even without a file selection.
     */
    private static final Set conflictStatuses = RepositoryState.setOf(RepositoryState.REBASING, RepositoryState.MERGING);
}
