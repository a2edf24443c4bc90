/*
 * A static factory that builds a new ActionManager for the given session context on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ActionManagers {
    private ActionManagers() {
    }

    @NotNull
    public static ActionManager create(@NotNull SessionContext context) {
        return new ActionManager(context);
    }
}
