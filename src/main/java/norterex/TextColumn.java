package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class TextColumn extends LabelColumnBase<Item2>
{
	TextColumn(ProviderSelectionDialog tview, String heading, Composite parent)
	{
		super(heading, parent);
	}

	@Override
	protected @NotNull String getText(@NotNull Item2 item)
	{
		return item.getValue();
	}
}
