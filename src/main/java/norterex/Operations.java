package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The questions the application asks before operations that rewrite commits which others may already have.
 */
public final class Operations {
    /** Asks on the UI thread whether to overwrite the remote branch that has commits the local branch lacks. */
    public boolean confirmForcePush(@NotNull Branch branch, @NotNull UiContext ui) {
        // Boolean.TRUE.equals turns a null result into false, so only an explicit confirmation
        // allows the force push.
        return Boolean.TRUE.equals(UiThread.call(() -> Dialogs.confirm("stdPushForce", "Push", "Branch '" + branch.getShortName() + "' has diverged from its remote branch.",
                "The remote branch has commits which are not part of the local branch. Force-pushing (with lease) will remove them from the remote branch.",
                "Force Push", false, ui), ui));
    }
}
