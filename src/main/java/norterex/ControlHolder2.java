package norterex;

import org.eclipse.swt.widgets.Control;

interface ControlHolder2 {
  Control getControl();
}
