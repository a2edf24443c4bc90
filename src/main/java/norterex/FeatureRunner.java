package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an action that starts a feature on the branches of the repository, after the user confirmed it if the options ask so.
 */
final class FeatureRunner {
    private FeatureRunner() {
    }

    static void run(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext, @NotNull String title,
                    @NotNull FeatureOptions options, @NotNull Consumer<RefComparator> action) {
        // Without a confirmation text no dialog is shown. If the user declines, the action doesn't
        // run.
        final String confirmation = options.getConfirmation();
        if (confirmation != null && !Dialogs.confirm("sgStartFeature", title, confirmation, null, "Start",
                true, actionContext.getEnvironment().getUiContext())) {
            return;
        }
        final RefComparator comparator = context.getRefComparator();
        // Without a comparator in the view state, the action gets the default one, never null.
        action.accept(comparator != null ? comparator : RefComparator.DEFAULT);
    }
}
