/*
 * Enables and runs the unregistering of selected submodules. It is allowed only when the selection
 * is non-empty, none of it is already unregistered, and every entry type is in unregisterFlags.
 * perform shows a confirmation that names the one submodule or gives the count, and on
 * confirmation UnregisterConfirmTask queues UnregisterTask for the selection's node handles.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleUnregisterAction extends ConfigAction {
    private static final Set unregisterFlags = EntryType.setOf(EntryType.UNCHANGED, EntryType.MODIFIED,
            EntryType.ADDED, EntryType.STAGED, EntryType.RENAMED, EntryType.CONFLICTED,
            EntryType.COMMIT_CHANGED_STAGED, EntryType.COMMIT_CHANGED);

    public SubmoduleUnregisterAction(RepositoryActionHost actionHost, AppContext ctx) {
        super(actionHost, ctx);
    }

    @Override
    public boolean isApplicable(@NotNull ActionEvent e) {
        return canUnregister(e.getSubmodules());
    }

    @Override
    public boolean isPending(@NotNull ActionEvent e) {
        return isUnregisterable(e.getSubmodules());
    }

    @Override
    public void perform(@NotNull ActionEvent e) {
        confirmUnregister(environment, e.getSubmodules());
    }

    public static boolean canUnregister(@NotNull SubmoduleCollection submodules) {
        // allEntryTypesIn is stricter than the anyEntryTypeIn used by the sync action: a single
        // entry outside the set blocks the action.
        return !submodules.hasSubmoduleStateIn(Set.of(SubmoduleState.UNREGISTERED)) && submodules.isNotEmpty()
                && submodules.allEntryTypesIn(unregisterFlags);
    }

    /**
     * isPending uses the same test as isApplicable.
     */
    public static boolean isUnregisterable(@NotNull SubmoduleCollection submodules) {
        return canUnregister(submodules);
    }

    public static void confirmUnregister(@NotNull ActionEnvironment env,
                                         @NotNull SubmoduleCollection submodules) {
        UiContext uiContext = env.getUiContext();
        // The confirm task later unregisters these node handles, not the working-tree entries.
        Collection handles = submodules.getNodeHandles();

        // Suffix for the dialog id: one handle gives the plain id and two or more give the
        // Multiple id, and the message follows the same split.
        String key = handles.size() == 1 ? "" : "Multiple";

        String message;
        if (handles.size() == 1) {
            NodeHandle submodule = (NodeHandle) handles.iterator().next();
            message = "Do you want to unregister submodule '" + submodule.getName() + "'?";
        } else {
            message = "Do you want to unregister " + handles.size() + " submodules?";
        }

        new ConfirmDialog("sgSubmoduleUnregisterConfirm" + key,
                SubmoduleTexts.getUnregisterSubmoduleTitle(), message,
                SubmoduleTexts.getRegisterHelpText(), SubmoduleTexts.getUnregisterLabel(),
                false, uiContext)
                .confirmAndRun(new UnregisterConfirmTask(env, handles));
    }
}
