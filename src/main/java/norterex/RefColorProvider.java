/*
 * Gives ref labels their colour: a default, or one chosen from label statistics.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public interface RefColorProvider {

  Color getDefaultColor();

  Color getColorFor(RefLabelInfo refStats);

}
