/*
 * Base for commands bound to one selection context: hasContent asks isEnabledFor with that context
 * and execute passes the same context to runOn. Subclasses supply the item and context tests;
 * isApplicableTo falls back on the item test.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

/**
 * An action on the refs that its selection context offers; subclasses decide when it applies and what it does.
 */
public abstract class RefAction extends Command {
    @NotNull
    protected final SelectionContext context;
    @NotNull
    protected final RepositoryActionHost host;
    @NotNull
    protected final AppContext clipboard;
    @Nullable
    private KeyStroke shortcut;

    protected RefAction(@NotNull SelectionContext context, @NotNull RepositoryActionHost host, @NotNull AppContext app) {
        this.context = context;
        this.host = host;
        this.clipboard = app;
    }

    protected abstract boolean acceptsMultiple();

    protected abstract boolean isEnabledForItem(@NotNull Item item);

    protected abstract boolean isEnabledFor(@NotNull Object context);

    protected abstract void runOn(@NotNull Object context);

    protected boolean isApplicableTo(@NotNull Item item) {
        return isEnabledForItem(item);
    }

    /**
     * Not called from the constructor, so the enabled state is first computed when a subclass
     * calls this, for example once its own fields are set.
     */
    protected final void initialize() {
        updateEnabled();
    }

    public void setShortcut(@Nullable KeyStroke keyStroke) {
        this.shortcut = keyStroke;
    }

    @Override
    protected boolean hasContent() {
        return isEnabledFor(context);
    }

    @Override
    protected void execute() {
        runOn(context);
    }
}
