/*
 * Delayed UI updater for HostingProviderMenu. Each run copies the manager's status text and
 * refreshing flag into the menu, then has the menu recompute its icon and enabled state.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class HostingProviderRefreshJob extends UiUpdater {
	final HostingProviderManager manager;
	final HostingProviderMenu menu;

	HostingProviderRefreshJob(HostingProviderMenu menu, int millisecondsToWait, boolean runForever, Control control, HostingProviderManager manager) {
		super(millisecondsToWait, runForever, control);
		this.menu = menu;
		this.manager = manager;
	}

	@Override
	protected void update() {
		this.menu.setToolTipText(this.manager.getStatusText());
		this.menu.logView.setBusy(this.manager.isRefreshing());
		this.menu.refreshState();
	}
}
