/*
 * Holds one Item with its owning ObjectPath and Settings, plus child and listener lists that start
 * empty. The helper and handler fields are not set by the constructor, so they stay null until
 * assigned, and toString shows the item's own text.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ItemHolder
{
	protected ItemHolder( 
		ObjectPath owner, 
		Item item,
		@NotNull Settings settings
	)
	{
		this.owner = owner;
		this.item = item;
		this.settings = settings;
		
		children = new ArrayList<>();
        listeners = new ArrayList<>();
	}
	
	Helper helper;

	Handler handler;
	
	final ObjectPath owner;
	final Item item;
	final @NotNull Settings settings;
	final List children;
	final List listeners;
	
	@Override
	public String toString()
	{
		return item.toString();
	}
}
