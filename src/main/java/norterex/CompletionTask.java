/*
 * Finishes a RequestTask by passing its single item and the input's provider to the ApiContext's
 * runAction.
 */
package norterex;

import java.util.Collections;

class CompletionTask extends BackgroundTask
{
    final RequestTask task;

    CompletionTask(RequestTask task)
    {
        this.task = task;
    }

    @Override
    protected void execute()
    {
        task.parent.runAction(task.input.getProvider(),Collections.singletonList(task.item));
    }
}
