package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * How a hosting provider presents itself in actions that open its web pages: its icon.
 */
public interface ProviderAuth extends ProviderMetadata {
    @NotNull
    Image getIcon();
}
