package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public interface CommitPanelHost {

	void createPanel(@NotNull CommitDialogHost model, @NotNull ButtonBar context, @NotNull Composite parent);
	void setModel(@NotNull ButtonArgs model);
	void setReadOnly(boolean readOnly);
}
