package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the live widgets of the application by kind, e.g. all toolbars; a widget leaves when it is disposed.
 */
final class ComponentRegistry {
	private static final Map<String, List<Widget>> widgets = new HashMap<>();

	private ComponentRegistry() {
	}

	static void register(@NotNull String kind, @NotNull Widget widget) {
		final List<Widget> list = widgets.computeIfAbsent(kind, k -> new ArrayList<>());
		list.add(widget);
		widget.addListener(SWT.Dispose, event -> list.remove(widget));
	}
}
