package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the user why a merge can't start in the repository's state.
 */
public final class MergeGuard {
    private MergeGuard() {
    }

    /**
     * @param rejectBare    whether a repository without working tree blocks the merge
     * @param rejectMissing whether a repository that has gone blocks the merge
     * @return whether the merge must not start; the user has been told why
     */
    public static boolean isBlocked(@Nullable Model model, @NotNull String title, boolean rejectBare, boolean rejectMissing,
                                    @NotNull ActionEnvironment environment, @NotNull AppContext appContext) {
        final UiContext ui = environment.getUiContext();
        if (!ConfigAction.check(model, title, ui)) {
            return true;
        }
        final RepoStateKind kind = model.getStateKind();
        if (rejectBare && kind == RepoStateKind.BARE) {
            Dialogs.showError("sgMergeBareRepository", title, "The repository has no working tree.", "Merging needs a working tree.", false, ui);
            return true;
        }
        if (rejectMissing && kind == RepoStateKind.MISSING) {
            Dialogs.showError("sgMergeMissingRepository", title, "The repository does not exist anymore.", null, false, ui);
            return true;
        }
        return false;
    }
}
