package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the requests of a push plan; the UI context is where questions and failures are shown.
 */
public class PushTask {
    private final PushPlan plan;
    private final UiContext ui;

    public PushTask(@NotNull PushPlan plan, @NotNull UiContext ui) {
        this.plan = plan;
        this.ui = ui;
    }

    @NotNull
    public UiContext getUiContext() {
        return ui;
    }
}
