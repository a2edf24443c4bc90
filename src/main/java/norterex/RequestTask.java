/*
 * Command that holds one RequestItem together with its ServiceContext and its parent ApiContext.
 */
package norterex;

import java.util.Collections;

// command that hands its item to the TaskRunner together with a CompletionTask
class RequestTask extends Command
{
    final RequestItem item;
    final ServiceContext input;
    final ApiContext parent;

    RequestTask(final ApiContext parent, final String description, final RequestItem action, final ServiceContext input)
    {
        super(description);
        this.parent = parent;
        this.item     = action;
        this.input    = input;
    }

    @Override
    protected void execute()
    {
        // The CompletionTask receives this command and later reads item, input and parent from its
        // fields.
        TaskRunner.run(Collections.singletonList(item),parent.services.getEnvironment(),new CompletionTask(this),parent.environment.getQueue());
    }
}
