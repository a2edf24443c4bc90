package norterex;

import org.eclipse.swt.graphics.Color;

public interface ColorProvider2 {

  Color getDefaultColor();

  Color getColorFor(RefInfo2 refStats);

}
