/*
 * Draws text inside a rounded badge whose bottom-right corner sits at (right, top). An outer
 * rounded rectangle with the given padding is filled in the GC's current background. The
 * configurer then sets the colors for the inner badge and the text. The original colors and the
 * saved GC state are restored even if drawing throws.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

public final class RoundedLabelPainter {
	public static void paintLabel(String text, int right, int top, int padding, ColorConfigurer colorConfigurer, org.eclipse.swt.graphics.GC gc) {
		Point extent = gc.stringExtent(text);
		int height = extent.y + 2;
		// For example, a text extent of 40×14 gives height 16, radius 5 (integer division) and
		// width 50, so the badge spans right−50 to right and top−16 to top.
		int radius = height / 3;
		int width = extent.x + 2 * radius;
		int left = right - width;
		int top2 = top - height;
		int state = GcState.save(gc);
		Color background = gc.getBackground();
		Color foreground = gc.getForeground();

		try {
			gc.fillRoundRectangle(left - padding, top2 - padding, width + 2 * padding, height + 2 * padding, 2 * radius + 2 * padding, 2 * radius + 2 * padding);
			colorConfigurer.configureColors(background, foreground, gc);
			gc.fillRoundRectangle(left, top2, width, height, 2 * radius, 2 * radius);
			gc.drawString(text, left + radius, top2 + 1, true);
		} finally {
			gc.setBackground(background);
			gc.setForeground(foreground);
			GcState.restore(gc, state);
		}
	}
}
