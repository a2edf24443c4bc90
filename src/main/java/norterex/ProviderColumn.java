/*
 * Table column that renders a change row's provider transition as the old name followed by either
 * " (no change)" or an arrow and the new name, while sorting rows by the item's display name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProviderColumn extends SortableColumnBase<ChangeRow>
{
	ProviderColumn(ProviderSelectionDialog tview, String heading)
	{
		super(heading);
	}

	@Override
	public int compare(@NotNull ChangeRow item1, @NotNull ChangeRow item2, boolean isSortDescending)
	{
		return item1.item.getDisplayName().compareTo(item2.item.getDisplayName());
	}

	@Override
	protected void appendValue(@NotNull ChangeRow item, @NotNull LogEntry entry)
	{
		// A missing old or new provider is shown as "[no provider]".
		if (item.oldProvider != null)
			entry.append(item.oldProvider.getSiteContext().getId().getName());
		else
			entry.append("[no provider]");
		if (item.unchanged)
			entry.append(" (no change)");
		else
		{
			entry.appendDetail(" -> ");
			if (item.newProvider != null)
				entry.append(item.newProvider.getName());
			else
				entry.append("[no provider]");
		}
	}
}
