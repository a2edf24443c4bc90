/*
 * Fills the ref list popup with three sort order items, a separator and a tags toggle.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefSortMenuProvider implements PopupMenuProvider {
	final RefPopupSource owner;

	RefSortMenuProvider (RefPopupSource source) {
		this.owner = source;
	}

	@Override
	public void fillMenu(@NotNull final MenuBuilder menuBuilder) {
		menuBuilder.add(new RefSortMenuItem(this, "Sort By Name", RefSortOrder.BY_NAME));
		menuBuilder.add(new RefSortMenuItem(this, "Sort By Name (numbers reversed)", RefSortOrder.BY_NAME_NUMBERS_REVERSED));
		menuBuilder.add(new RefSortMenuItem(this, "Sort By Date", RefSortOrder.BY_DATE));

		menuBuilder.addSeparator();

		// The toggle's callback sets showTags to the negation of the value it receives.
		menuBuilder.add(MenuItems.checkItem("Always Show Tags", owner.owner.refSource.getShowTags(), aBoolean -> owner.owner.refSource.setShowTags(!aBoolean)));
	}
}
