package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the saved passwords are opened: with a window the master password can be asked for, without one it can't.
 */
public final class PasswordStoreScope {
    /** No master password is asked for. */
    public static final PasswordStoreScope DEFAULT = new PasswordStoreScope(null);

    @Nullable
    private final UiContext uiContext;

    private PasswordStoreScope(@Nullable UiContext uiContext) {
        this.uiContext = uiContext;
    }

    @NotNull
    public static PasswordStoreScope of(@NotNull UiContext uiContext) {
        return new PasswordStoreScope(uiContext);
    }

    @Nullable
    public UiContext getUiContext() {
        return uiContext;
    }
}
