package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A controller whose listeners are told when its state is updated.
 */
public abstract class ControllerBase {
    private final ChoiceState<ControllerBase> listeners = new ChoiceState<>();

    public void addListener(@NotNull SourceChangeListener<ControllerBase> listener) {
        listeners.add(listener);
    }

    /**
     * Subclasses call this after changing state; each listener gets this controller.
     */
    protected void update() {
        listeners.fire(this);
    }
}
