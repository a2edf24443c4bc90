/*
 * Offers and starts syncing of the submodule configuration. The action applies when the model is
 * supported and either a submodule holder is selected, or getSingleEntry yields a registered
 * submodule and some selected entry type is in syncFlags. sync picks the dialog texts and the
 * target from the selection, builds a SyncSubmoduleDialog, and hands it to a SyncDialogTask that
 * reads the checkbox and queues the actual work.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleSyncAction extends ConfigAction {
    private static final Set syncFlags = EntryType.setOf(EntryType.UNCHANGED, EntryType.MODIFIED,
            EntryType.ADDED, EntryType.STAGED, EntryType.RENAMED, EntryType.CONFLICTED,
            EntryType.COMMIT_CHANGED_STAGED, EntryType.COMMIT_CHANGED);

    public SubmoduleSyncAction(RepositoryActionHost actionHost, AppContext treeModel) {
        super(actionHost, treeModel);
    }
    
    @Override
    public boolean isApplicable(@NotNull ActionEvent e) {
        return canSync(e.getModel(), e.getSubmodules(), e.getSelection().getSubmoduleHolder());
    }

    public static boolean canSync(@Nullable Model model, @NotNull SubmoduleCollection submodules,
                                  @Nullable SubmoduleHolder holder) {
        if (!ConfigAction.isSupported(model)) return false;

        // A selected holder alone enables the action, whatever the submodule entries are.
        if (holder != null) return true;
        return hasSyncableSubmodule(submodules);
    }

    private static boolean hasSyncableSubmodule(@NotNull SubmoduleCollection submodules) {
        WorkingTreeFile firstSelected = submodules.getSingleEntry();
        // anyEntryTypeIn checks the whole collection, not only the single entry.
        return firstSelected != null && firstSelected.getState() != SubmoduleState.UNREGISTERED
                && submodules.anyEntryTypeIn(syncFlags);
    }

    @Override
    public void perform(@NotNull ActionEvent e) {
        sync(environment, appContext, e.getSubmodules(), e.getSelection().getSubmoduleHolder());
    }

    public static void sync(@NotNull ActionEnvironment context, @NotNull AppContext treeModel,
                            @NotNull SubmoduleCollection submodules, @Nullable SubmoduleHolder holder) {
        UiContext uiContext = context.getUiContext();
        String title, message, titleFirst;
        Model model;
        ContextRef dir;
        WorkingTreeFile firstSelected = submodules.getSingleEntry();
        // A single entry targets its own path. Otherwise the holder's model is used with a null
        // directory, which SyncConfigTask treats as syncing all submodules.
        if (firstSelected != null) {
            title = SubmoduleTexts.getSynchronizeSubmoduleTitle(firstSelected.getRef().getPath());
            message = SubmoduleTexts.getUpdatedEntryMessage();
            titleFirst = SubmoduleTexts.getPullRepositoryTitle();

            Ref ref = firstSelected.getRef();
            model = ref.getModel();
            dir = ref.getPath();

        } else {
            // When canSync has passed, a null single entry means a holder was selected, and this
            // line asserts that.
            Assertions.notNull(holder);
            title = SubmoduleTexts.getSynchronizeAllTitle();
            message = SubmoduleTexts.getUpdatedEntriesMessage();
            titleFirst = SubmoduleTexts.getPullAllRepositoriesTitle();

            model = holder.getModel();
            dir = null;
        }

        SyncSubmoduleDialog dialog = new SyncSubmoduleDialog(title, message, titleFirst, uiContext);
        dialog.showAndRun(new SyncDialogTask(dialog, context, model, dir, treeModel));
    }
}
