package norterex;

import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.NotNull;

/**
 * The font that a view or settings page shows its text in.
 */
public interface FontSettings {
    @NotNull
    Font getFont();
}
