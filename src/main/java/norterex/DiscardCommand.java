/*
 * A dialog that discards selected file changes back to Index or HEAD state, either directly or by
 * way of a stash. createContent builds an Index/HEAD choice and a file table whose contents follow
 * the choice. Table changes arrive through notifyChanged and refresh the error text and the stash
 * enablement. The plain path is confirmAndDiscard, then discardSelection, then finishDiscard. The
 * stash path goes through DiscardToStashAction to stashStagedThenDiscard and discardWithoutStash.
 * Both paths record resetToHead, selection and stashed before the superclass discard runs, and
 * callers read them back through the getters.
 */
package norterex;

import com.miratra.q.core.prop.QPropB;
import com.miratra.norterex.IconRegistry;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

public final class DiscardCommand extends DiscardDialogBase implements SourceChangeListener, EditorListener{

    public DiscardCommand(final FileChangeSet indexChanges, final FileChangeSet workTreeChanges, @NotNull final Set stagedFiles,
                          final boolean confirmReset, final ChangeViewer resetCallback,
                          final Preferences preferences, final ConfirmationSettings confirmStore, @NotNull final DialogStateStore store, @NotNull final UiContext ui){
        super(268437616, "sgDiscard",
                "Discard local or staged changes",
                "Select the files for which changes should be discarded and whether to set them back to Index or HEAD state.",
                IconRegistry.getDiscard().getImage(), ui);

        this.indexChanges = indexChanges;
        this.workTreeChanges = workTreeChanges;
        this.stagedFiles = stagedFiles;
        this.confirmReset = confirmReset;
        this.resetCallback = resetCallback;
        this.preferences = preferences;
        this.confirmStore = confirmStore;

        this.setTitle(DiscardTexts.title());
        this.getOkCommand().setText(DiscardTexts.discardLabel());

        // The stash action is built in the constructor because refreshState, setStashable,
        // addButtons and finishDiscard all dereference it.
        stashAction = new DiscardToStashAction(this, "Discard to Stash");
        initDialogState("git.discard", 500, store);
    }

    @Override
    public void editorChanged(@NotNull final Editor editor) {
        syncTableSource();
    }

    public void refreshState(final FileTable fileTable) {
        // A null message clears the error, so the error only shows while nothing is selected.
        setErrorMessage(fileTable.isSelectionEmpty() ? "Select at least one file to revert." : null);
        // allMatch on an empty selection yields true, so an empty table counts as discardable. The
        // error message above covers that case instead.
        boolean isDiscardable = fileTable.getSelectedChanges().stream().allMatch(DiscardCommand::isDiscardableChange);
        // Stashing needs both setStashable(true) and every selected change to have a stashable
        // index state.
        stashAction.setEnabled(stashAllowed && isDiscardable);
        // stashHint stays null when addButtons did not add the stash button, because the option is
        // off or nothing is stashable. It is also null if this runs before addButtons.
        if (stashHint != null) {
            stashHint.setVisible(!isDiscardable);
        }
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull final Composite parent) {
        final Composite composite = CompositeFactory.createComposite(parent);

        choiceBox = new ChoiceGroup(DiscardTexts.revertToLabel(), composite);
        choiceBox.addOption(headChoice);
        choiceBox.addOption(indexChoice);

        // Each option is enabled only when its own change set is non-empty: Index depends on the
        // index set, HEAD on the work-tree set.
        choiceBox.setOptionEnabled(indexChoice, !indexChanges.isEmpty());
        choiceBox.setOptionEnabled(headChoice, !workTreeChanges.isEmpty());

        // Index is preselected unless the index set is empty. For example, a handler that cleared
        // its staged set gets HEAD here.
        choiceBox.select(indexChanges.isEmpty() ? headChoice : indexChoice);

        // The row callback reads the choice at call time, so the target passed to resetCallback
        // follows the current Index/HEAD selection, not the initial one.
        fileTable = new FileTable(FileTableMode.STANDARD, t-> resetCallback.show(t.getPath(), t.getRoot(), choiceBox.getSelected() == headChoice ? ResetTarget.HEAD : ResetTarget.INDEX));

        final Control filesGroup = fileTable.createControl(200, 400, composite);

        // The first fill uses the preselected choice. Later choice changes reach editorChanged,
        // which calls this again.
        syncTableSource();

        fileTable.addListener(this);

        choiceBox.addListener(this);

        // Computes the initial error and stash state before the dialog is shown.
        refreshState(fileTable);
        choiceBox.addTo(tabOrder);

        final GridBuilder grid = GridBuilder.create(composite);
        grid.column();
        grid.gapColumn();
        grid.column();
        grid.fillColumn();
        grid.row();
        grid.gapRow();
        grid.fillRow();

        grid.place(choiceBox, 0, 0);
        grid.placeSpanning(filesGroup, 2, 0, 1, 4);

        return composite;
    }

    @Override
    protected void addButtons(@NotNull final ButtonBar buttonBar) {
        // The discard button is the default unless the stash branch below replaces it.
        Button discardButton = buttonBar.addButton(getOkCommand(), ButtonType.AFFIRMATION_DANGEROUS);

        tabOrder.add(discardButton);

        // Only changes whose index state is stashable count, checked across both the index set and
        // the work-tree set.
        boolean localChangesExists = indexChanges.getChanges().stream().anyMatch(DiscardCommand::isDiscardableChange) ||
                workTreeChanges.getChanges().stream().anyMatch(DiscardCommand::isDiscardableChange);

        // Discard to Stash is offered only when the option is on and at least one change is
        // stashable.
        if(showStashOptionProp.getValue() && localChangesExists) {
            final Button stashToButton = buttonBar.addButton(stashAction, ButtonType.AFFIRMATION);

            tabOrder.add(stashToButton);

            // A conflicted work-tree file disables stashing entirely and leaves Discard as the
            // default button.
            if(workTreeChanges.containsAny(Set.of(StatusCode.CONFLICTED))){
                stashAction.setEnabled(false);
            } else {
                // The "discard.stash" preference defaults to true. finishDiscard writes it, so the
                // default button follows whichever path was used last.
                if (PreferenceReader.getBoolean("discard.stash", true, preferences)) {
                    discardButton = stashToButton;
                }
            }

            // The warning label starts hidden. refreshState shows it while a selected change
            // cannot be stashed.
            stashHint = buttonBar.addLabel(Theme.getWarningImage());
            stashHint.setToolTipText("Selectively stashing staged (Index) changes is not supported by Git.");
            stashHint.setVisible(false);
        }

        buttonBar.addButton(getCancelCommand(), ButtonType.CANCEL);

        setDefaultButton(discardButton);
    }

    @Override
    protected void resetChoice(){
        choiceBox.reset();
    }

    @Override
    protected void setStashable(final boolean stashable){
        // The flag is kept for refreshState, which can later disable the stash action again
        // without losing this setting.
        stashAllowed = stashable;
        getOkCommand().setEnabled(stashable);
        stashAction.setEnabled(stashable);
    }

    @Override
    protected void confirmAndDiscard(){
        boolean hasUntrackedFiles = false;
        // The scan covers the whole work-tree set rather than only the selected rows. It stops at
        // the first untracked file.
        for(FileChange change : workTreeChanges.getChanges()){
            if(change.getWorkTreeState() == FileState.UNTRACKED) {
                hasUntrackedFiles = true;
                break;
            }
        }

        final UiContext ui = getUi();
        if(hasUntrackedFiles) {
            // The dialog factory runs only when the prompt is not suppressed under this key in
            // confirmStore. Confirming, or a suppressed prompt, leads to discardSelection.
            ConfirmDialog.showUnlessSuppressed("discard.deleteUntrackedFiles", confirmStore,
                    () -> {
                        final ConfirmDialog confirm = new ConfirmDialog("stdDiscardConfirmUntrackedFiles", "Discard",
                                "Do you want to delete untracked files?",
                                "You are about to delete untracked files permanently. This action cannot be undone.",
                                "Discard",
                                true, ui);
                        confirm.setDestructive();
                        confirm.addCheckbox("Don't show again", false);
                        confirm.setFocusControl((Control)null);
                        return confirm;
                    }, DiscardCommand.this::discardSelection);
        } else {
            discardSelection();
        }
    }

    public boolean isResetToHead(){
        return resetToHead;
    }

    public FileSelection getSelection(){
        return selection;
    }

    public boolean isStashed(){
        return stashed;
    }

    private void discardSelection() {
        // The target and selection are captured before any prompt. stashed is false here, which
        // marks the plain discard path.
        resetToHead = choiceBox.getSelected() == headChoice;
        selection = fileTable.getSelection();
        stashed = false;

        final int length = selection.size();

        // The extra prompt appears only when confirmReset is set and more than one file is
        // selected. For example, 3 files ask "reset 3 files", while a single file goes straight to
        // finishDiscard.
        if (confirmReset && length > 1) {
            final ConfirmDialog confirm = new ConfirmDialog("sgDiscardRevertTo" + (resetToHead ? "Head" : "Index"),
                    getTitle(),
                    "Do you want to reset " + length + " files back to their " + (resetToHead ? "HEAD" : "Index") + " state?",
                    "The content might be hard to restore!",
                    "Discard",
                    true, getUi());
            confirm.setDestructive();
            // On confirm, DiscardRevertCallback calls finishDiscard.
            confirm.open(new DiscardRevertCallback(this));
        } else {
            finishDiscard();
        }
    }

    final void stashStagedThenDiscard() {
        // With no staged files there is nothing to warn about, so the stash path continues
        // immediately.
        if(stagedFiles.isEmpty()){
            discardWithoutStash();
            return;
        }

        final ConfirmDialog stashConfirm = new ConfirmDialog("sgDiscardToStashStagedFiles", "Stash",
                "Staged changes will be recorded in the stash.",
                "Git stashes both working tree and index state. Your staged changes will also be recorded in the stash, but they will remain staged.",
                "Continue", true, getUi());
        // On confirm, DiscardStashCallback calls discardWithoutStash.
        stashConfirm.open(new DiscardStashCallback(this));
    }

    final void discardWithoutStash() {
        resetToHead = choiceBox.getSelected() == headChoice;
        selection = fileTable.getSelection();
        // stashed is true on this path. finishDiscard saves it as the "discard.stash" preference,
        // and isStashed exposes it.
        stashed = true;
        finishDiscard();
    }

    final void finishDiscard(){
        // The preference is written only while the stash action is enabled. A disabled stash, for
        // example because of conflicts, does not overwrite the last choice.
        if(stashAction.isEnabled()){
            preferences.setBoolean("discard.stash", stashed);
        }
        super.confirmAndDiscard();
    }

    private void syncTableSource() {
        // Choices are static instances compared by identity. Index shows the index set, and
        // anything else shows the work-tree set.
        if (choiceBox.getSelected() == indexChoice) {
            fileTable.setChanges(indexChanges, ChangeSorting.DEFAULT);
        } else {
            fileTable.setChanges(workTreeChanges, ChangeSorting.DEFAULT);
        }
    }

    private static boolean isDiscardableChange(final FileChange element) {
        return StatusCode.isStashable(element.getIndexState(), true);
    }

    @Override
    public void notifyChanged(final Object source) {
        // The cast assumes the notifying source is the file table.
        refreshState((FileTable) source);
    }

    private final FileChangeSet indexChanges;
    private final FileChangeSet workTreeChanges;
    @NotNull
    private final Set stagedFiles;
    private final boolean confirmReset;
    private final ChangeViewer resetCallback;
    private final Command stashAction;
    private final Preferences preferences;
    private final ConfirmationSettings confirmStore;
    
    private ChoiceGroup choiceBox;

    private FileTable fileTable;

    private boolean stashAllowed;
    private boolean resetToHead;
    private boolean stashed;
    private FileSelection selection;
    private Label stashHint;

    /**
     * These are static and shared by every dialog instance, which is why the == comparisons
     * against the selected option work.
     */
    private static final QPropB showStashOptionProp = new ShowStashOptionProp();
    private static final ChoiceOption indexChoice = new TextChoiceOption(DiscardTexts.indexLabel());
    private static final ChoiceOption headChoice = new TextChoiceOption(DiscardTexts.headLabel());
}
