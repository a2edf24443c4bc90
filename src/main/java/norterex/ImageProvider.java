/*
 * Contract for creating an SWT image for a cell style on a display, or null when none applies.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImageProvider {

	@Nullable
	Image createImage(@NotNull CellStyle style, @NotNull Display display);
}
