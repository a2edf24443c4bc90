/*
 * Background step that runs after the reset confirmation for several submodules: it maps every
 * chosen working-tree entry to its ref and hands the whole list to one SubmoduleRefreshTask on the
 * environment's task runner, under the reset title.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

class ResetMultipleTask extends BackgroundTask {
    final ActionEnvironment context;
    /**
     * Raw set that must hold WorkingTreeFile elements, because execute casts it and maps each
     * element to its ref.
     */
    final Set submodules;
    final CompletionCallback listener;
    final AppContext treeModel;

    ResetMultipleTask(ActionEnvironment context, Set submodules, CompletionCallback listener, AppContext treeModel) {
        this.context = context;
        this.submodules = submodules;
        this.listener = listener;
        this.treeModel = treeModel;
    }

    @Override
    protected void execute() {
        TaskOptions options = new TaskOptions(SubmoduleTexts.getResetSubmoduleTitle());
        context.getTaskRunner()
                .run(new SubmoduleRefreshTask(
                        ((Collection<WorkingTreeFile>) submodules).stream()
                                .map(WorkingTreeFile::getRef)
                                .collect(Collectors.toList()),
                        listener, treeModel, context.getUiContext()), options);
    }
}
