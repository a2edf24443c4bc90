/*
 * Holds a model and re-checks it on each change. When the model is a ChangeQuery, the subclass is
 * enabled and it accepts the query, the model is applied.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies a message when the model it follows changes and the subclass accepts the change.
 */
public abstract class MessageUpdaterBase {
    @NotNull
    protected final CommitMessageRepository repository;
    @Nullable
    private Object model;

    protected MessageUpdaterBase(@Nullable Object model, @NotNull RepositoryActionHost host, @NotNull AppContext appContext) {
        this.model = model;
        this.repository = appContext.getCommitMessageRepository();
    }

    /**
     * Subclasses call this once they are set up to run the model given to the constructor. The
     * constructor itself only stores it, since the abstract methods would otherwise run before
     * subclass fields exist.
     */
    protected final void init() {
        setModel(model);
    }

    public final void setModel(@Nullable Object newModel) {
        this.model = newModel;
        // The model is stored even when nothing is applied. A null or non-ChangeQuery model never
        // reaches apply, and accepts is asked only when enabled.
        if (newModel instanceof ChangeQuery query && isEnabled() && accepts(query)) {
            apply(newModel);
        }
    }

    protected abstract boolean isEnabled();

    protected abstract boolean accepts(@NotNull ChangeQuery changeQuery);

    protected abstract void apply(@NotNull Object contextModel);
}
