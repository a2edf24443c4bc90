/*
 * Gives the panel a new sort menu provider each time a popup is requested.
 */
package norterex;

class RefPopupSource implements PopupProviderSource {
	final RefListPanel owner;

	RefPopupSource (RefListPanel panel) {
		this.owner = panel;
	}

	@Override
	public PopupMenuProvider createPopupProvider () {
		return new RefSortMenuProvider(this);
	}
}
