/*
 * Callback that restyles a GC for painting, given the background and foreground the GC held just
 * before.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public interface ColorConfigurer {
	void configureColors(Color background, Color foreground, org.eclipse.swt.graphics.GC gc);
}
