package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the files selected in the working tree view of the action's window to an ignore file, after asking where to.
 */
final class IgnoreSupport {
    private IgnoreSupport() {
    }

    public static void ignore(@NotNull List<BranchSelection> selections, @NotNull Model model, @NotNull ActionContext actionContext) {
        final List<NodeHandle> files = new ArrayList<>();
        for (FilePath path : AssertUtil.notNull(actionContext.getActionGroup().getContext()).getFileSelection().getFiles()) {
            files.add(new NodeInfo(model, path));
        }
        IgnoreCommand.ignoreFiles(files, actionContext.getRefreshSink(), actionContext.getAppContext(), actionContext.getEnvironment().getUiContext());
    }
}
