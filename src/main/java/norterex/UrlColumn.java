/*
 * Table column showing each change row's item location as a string, sorted by the item's display
 * name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UrlColumn extends SortableColumnBase<ChangeRow>
{
	UrlColumn(ProviderSelectionDialog tview, String heading)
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
		Location location = item.item.getLocation();
		// Rows without a location get placeholder text through appendDetail instead of an empty
		// cell.
		if (location != null)
			entry.append(location.asString());
		else
			entry.appendDetail("No URL available");
	}
}
