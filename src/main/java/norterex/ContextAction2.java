/*
 * A command titled with the context state's name; running it releases that state. Its update mode
 * is off.
 */
package norterex;

import com.miratra.norterex.AppContext;

class ContextAction2 extends Command {

    final AppContext context;

    ContextAction2(AppContext context) {
        this.context = context;
        setDescription(context.getState().getName());
        setMode(UpdateMode.off);
    }

    @Override
    protected void doWork() {
        context.getState().release();
    }
}
