/*
 * Label column whose cell text for each provider selection item is that item's value.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class TextColumn extends LabelColumnBase<ProviderSelectionItem>
{
	TextColumn(ProviderSelectionDialog tview, String heading, Composite parent)
	{
		super(heading, parent);
	}

	@Override
	protected @NotNull String getText(@NotNull ProviderSelectionItem item)
	{
		return item.getValue();
	}
}
