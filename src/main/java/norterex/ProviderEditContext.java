package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The UI in which a hosting provider's settings may be completed by the user while a site is created.
 */
public final class ProviderEditContext {
    @NotNull
    private final UiContext uiContext;

    private ProviderEditContext(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }

    @NotNull
    public static ProviderEditContext of(@NotNull UiContext uiContext) {
        return new ProviderEditContext(uiContext);
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }
}
