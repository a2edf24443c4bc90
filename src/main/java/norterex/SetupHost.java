package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The setup wizard that shows the setup steps.
 */
public interface SetupHost {
    @NotNull
    UiContext getUiContext();
}
