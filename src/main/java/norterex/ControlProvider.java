/*
 * Gives access to the SWT control an implementing object shows.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

interface ControlProvider {
  Control getControl();
}
