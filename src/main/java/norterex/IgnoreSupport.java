package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the files selected in a commit to an ignore file, after asking where to.
 */
final class IgnoreSupport {
    private IgnoreSupport() {
    }

    public static void ignore(@NotNull List<BranchSelection> selections, @NotNull Model model, @NotNull ActionContext actionContext) {
        final List<NodeHandle> files = new ArrayList<>();
        for (BranchSelection selection : selections) {
            final ContextRef path = ContextRef.of(selection.getBranch().getPath());
            files.add(new NodeHandle() {
                @NotNull
                @Override
                public RepoRef getRepo() {
                    return model;
                }

                @NotNull
                @Override
                public ContextRef getPath() {
                    return path;
                }
            });
        }
        IgnoreCommand.ignoreFiles(files, actionContext.getRefreshSink(), actionContext.getAppContext(), actionContext.getEnvironment().getUiContext());
    }
}
