/*
 * Queues an UnregisterTask for the given node handles on the environment's task runner, titled as
 * unregistering submodules; the confirmation dialog runs it once the user agrees.
 */
package norterex;

import java.util.Collection;

class UnregisterConfirmTask extends BackgroundTask {
    final ActionEnvironment context;
    final Collection submodules;

    UnregisterConfirmTask(ActionEnvironment context, Collection submodules) {
        this.context = context;
        this.submodules = submodules;
    }

    @Override
    protected void execute() {
        TaskOptions options = new TaskOptions(SubmoduleTexts.getUnregisterSubmoduleTitle());
        context.getTaskRunner()
                .run(new UnregisterTask(
                        submodules), options);
    }
}
