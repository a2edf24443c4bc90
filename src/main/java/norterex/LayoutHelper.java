package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class LayoutHelper {
	private LayoutHelper() {
	}

	/** Lays out the composite as a top and a bottom control; the controls are set on the returned layout. */
	@NotNull
	public static LayoutInfo create(@NotNull Composite composite) {
		return new LayoutInfo(composite);
	}
}
