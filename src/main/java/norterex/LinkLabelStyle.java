package norterex;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Label style whose links open in the browser.
 */
enum LinkLabelStyle implements Listener {
    INSTANCE;

    @Override
    public void handleEvent(Event event) {
        Program.launch(event.text);
    }
}
