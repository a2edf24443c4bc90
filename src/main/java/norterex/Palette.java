/*
 * Shared color constants built from fixed RGB components or taken from ColorPalette. Each Color is
 * created once, when the class loads.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public abstract class Palette {

  public static final Color orange = new Color(0xe0, 0x96, 0x00);

  public static final Color green = new Color(0x00, 0xbf, 0x1f);

  public static final Color lightBlue = new Color(0x80, 0x80, 0xff);

  public static final Color neutralColor = ColorPalette.neutral;

  public static final Color sage = new Color(0x80, 0xc0, 0x80);

  public static final Color highlightColor = ColorPalette.highlight;

  public static final Color mutedColor = ColorPalette.gray(192);

}
