package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reacts on the links of a label: a click, the tooltip and the context menu of a link.
 */
public interface LinkActivationHandler {
    void onLinkActivated(@NotNull String href, @Nullable Object data);

    @Nullable
    String getLinkTooltip(@NotNull String href);

    void populateLinkMenu(@NotNull String href, @Nullable Object data, @NotNull MenuBuilder menu, @NotNull Control control);
}
