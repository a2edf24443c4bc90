package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command whose state follows a model: enabled and visible as the model allows, performed on the model.
 */
public abstract class ModelWatcher<M> extends Command {
    @NotNull
    protected final M model;

    protected ModelWatcher(@NotNull M model) {
        this.model = model;
    }

    protected abstract void performAction(@NotNull M model);

    protected abstract boolean isEnabled(@NotNull M model);

    protected boolean isVisible(@NotNull M model) {
        return true;
    }

    /** Takes the enabled state from the model. */
    protected void refreshFromModel() {
        setEnabled(isEnabled(model));
    }

    protected void refresh() {
        refreshFromModel();
    }

    @Override
    protected boolean isAvailable() {
        return isEnabled(model);
    }

    @Override
    public boolean isVisible() {
        return isVisible(model);
    }

    @Override
    protected void execute() {
        if (isEnabled(model)) {
            performAction(model);
        }
    }
}
