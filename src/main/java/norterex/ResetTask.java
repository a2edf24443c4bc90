/*
 * Single-submodule counterpart of ResetMultipleTask: when the confirmation runs it, execute wraps
 * the one entry's ref in a singleton collection and queues a SubmoduleRefreshTask under the reset
 * title, with the same callback, tree model and UI context.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collections;

class ResetTask extends BackgroundTask {
    final ActionEnvironment context;
    final WorkingTreeFile submodule;
    final CompletionCallback listener;
    final AppContext treeModel;

    ResetTask(ActionEnvironment context, WorkingTreeFile submodule, CompletionCallback listener, AppContext treeModel) {
        this.context = context;
        this.submodule = submodule;
        this.listener = listener;
        this.treeModel = treeModel;
    }

    @Override
    protected void execute() {
        TaskOptions options = new TaskOptions(SubmoduleTexts.getResetSubmoduleTitle());
        context.getTaskRunner()
                .run(new SubmoduleRefreshTask(
                        Collections.singleton(submodule.getRef()),
                        listener, treeModel, context.getUiContext()), options);
    }
}
