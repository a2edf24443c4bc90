/*
 * Opens the DeepGit tool for a path. It finds the repository root with a resolver that always
 * yields the stored id. It then loads the tool on the UI thread and returns a result that
 * activates it. If no root is found, it returns a notice dialog instead.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DeepGitPage extends AbstractRepositoryPage {

    private final Path path;
    private final Integer limit;
    private final ObjectId resolver;
    private final AppContext context;

    public DeepGitPage(@NotNull Path path, @Nullable Integer limit, @Nullable ObjectId resolver, @NotNull AppContext context, @NotNull ExecutionSettings listener) {
        super(listener);
        this.path = path;
        this.limit = limit;
        this.resolver = resolver;
        this.context = context;
    }

    @Nullable
    @Override
    protected Result createView(@NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws GitException {
        // searchParent is false, so a nested root is never widened to its parent. The lambda
        // ignores its repository argument and always returns the stored id.
        RepositoryRoot root = LogPage.resolveRepositoryRoot(this.path, false, this.context, uiContext, repo -> this.resolver);
        if (root == null) {
            return ui -> Dialogs.notice("sgDeepGitCantFindRepositoryRoot", "DeepGit", "Could not find the repository root.", "The repository root could neither be found in\n\n" + PathFormat.format(this.path) + "\n\nnor in its parent directories. Maybe the directory has been removed outside " + Product.name() + "?", false, ui, new ArgumentItem[0]);
        }

        NodeHandle info = NodeInfo.of(root.getRoot(), root.getRootKey());
        // Loading runs on the UI thread. A null tool, whether returned by load or as the call's
        // default, yields no result.
        Tool tool = UiThread.call(() -> DeepGitLoader.load(info, this.limit, this.resolver, this.context, uiContext), null);
        if (tool == null) {
            return null;
        } else {
            return ui -> tool.activate(true);
        }
    }
}
