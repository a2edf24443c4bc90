package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the commit panel into an SWT Composite, which can then be made read-only.
 */
public interface CommitPanelHost {

	void createPanel(@NotNull CommitDialogHost dialogHost, @NotNull ButtonBar buttonBar, @NotNull Composite parent);
	void setModel(@NotNull ButtonArgs args);
	void setReadOnly(boolean readOnly);
}
