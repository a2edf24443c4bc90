package norterex;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The layout of a composite with a control at the top, as high as it wants, and one below that takes the rest.
 */
public final class LayoutInfo {
	@Nullable
	private Control top;

	LayoutInfo(@NotNull Composite composite) {
		composite.setLayout(new FormLayout());
	}

	public void setTop(@NotNull Control control) {
		top = control;
		final FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		control.setLayoutData(data);
	}

	public void setBottom(@NotNull Control control) {
		final FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = top != null ? new FormAttachment(top) : new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		control.setLayoutData(data);
	}
}
