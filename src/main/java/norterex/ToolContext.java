package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a tool window needs from the application: where to place dialogs until its own window exists, and the register
 * of the open tools.
 */
public interface ToolContext {
    @NotNull
    UiContext getUiContext();

    void toolOpened(@NotNull Tool tool);

    void toolClosed(@NotNull Tool tool);
}
