package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Holds what is dragged within the application while a drag is going on.
 */
public final class DragSession {
    @Nullable
    private static Object payload;

    private DragSession() {
    }

    @Nullable
    public static synchronized Object getPayload() {
        return payload;
    }

    public static synchronized void setPayload(@Nullable Object payload) {
        DragSession.payload = payload;
    }
}
