/*
 * Menu command that shows a check when its order matches the panel's current sort order. When run,
 * it applies that order, rebuilds the list and saves the order to preferences.
 */
package norterex;

final class RefSortMenuItem extends Command {
	private final RefSortOrder order;
	final RefSortMenuProvider menu;

	RefSortMenuItem(RefSortMenuProvider menuProvider, String s, RefSortOrder refSortOrder) {
		super(s);

		this.menu = menuProvider;
		this.order = refSortOrder;

		setEnabled(true);
		setVisible(true);
		setChecked(menuProvider.owner.owner.sortOrder == this.order);
	}

	@Override
	protected void runSort() {
		menu.owner.owner.sortOrder = this.order;

		menu.owner.owner.updateRefs();
		order.save(menu.owner.owner.preferences);
	}
}
