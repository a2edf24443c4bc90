package norterex;

import org.eclipse.swt.widgets.Control;

public interface LinkOpener
{
	void open(String url);

	/** Adds the entries for the link to the menu opened on the control. */
	default void open(String url, Object data, MenuBuilder menu, Control control)
	{
		// The default ignores data and control and adds one item opening url.
		menu.addItem(new OpenLinkCommand(this, url));
	}
}
