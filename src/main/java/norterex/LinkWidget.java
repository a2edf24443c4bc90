/*
 * Creates the panel's SWT link, hidden at first, and listens for its selection, opening the
 * panel's current url through the panel's LinkOpener on each click.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

final class LinkWidget implements Listener
{
	Link link;
	final LinkPanel panel;

	LinkWidget(LinkPanel panel)
	{
		this.panel = panel;
	}

	@Override public void handleEvent(Event event)
	{
		panel.linkOpener.open(panel.url);
	}

	final Control createLink(Composite composite)
	{
		link = new Link(composite, 0);
		GcState.register(link);
		link.setText("<a>Requests</a>");
		// Stays hidden until showLink is called.
		link.setVisible(false);
		link.addListener(SWT.Selection, this);
		return link;
	}
}
