package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on a ref of a repository; subclasses perform it on the model and the input it is run with.
 */
public abstract class RepositoryActionBase extends Command {
    @NotNull
    protected final Ref ref;
    @NotNull
    protected final ActionEnvironment environment;

    protected RepositoryActionBase(@NotNull String label, @NotNull Ref ref, @NotNull ActionEnvironment environment) {
        super(label);
        this.ref = ref;
        this.environment = environment;
    }

    protected abstract void perform(@NotNull Model model, @NotNull ActionInput input, @NotNull UiContext ui);

    public final void run(@NotNull Model model, @NotNull ActionInput input) {
        perform(model, input, environment.getUiContext());
    }
}
