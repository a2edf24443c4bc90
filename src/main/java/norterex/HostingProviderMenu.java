/*
 * Toolbar command showing hosting-provider status: icon, tooltip, warning or failure overlay and a
 * dropdown menu. State changes from the manager schedule a HostingProviderRefreshJob on the UI
 * thread, which pushes status into the log view and calls refreshState. While the log view
 * supplies a busy image, refreshState and draw leave the spinner untouched. Running the command or
 * its Refresh entry calls the controller's updateView.
 */
package norterex;

import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.IconRegistry;

public class HostingProviderMenu extends Command implements DropDownProvider, ToolbarItemPainter {
	final AbstractProviderController controller;
	private final UiUpdater updater;
	final OutputLogView logView;
	/**
	 * Set by the log view callback whenever it supplies a non-null image; it suppresses
	 * refreshState and the overlay painting.
	 */
	private boolean refreshing;
	/**
	 * Cached by refreshState from controller.hasError and read by draw.
	 */
	private boolean error;

	public HostingProviderMenu(@NotNull HostingProviderManager hostingProviderManager, @NotNull Control parentControl) {
		controller = hostingProviderManager;
		this.setText("Refresh");
		setToolTipText("Refresh");
		logView = new OutputLogView(parentControl, image -> {
			// A null image from the log view ends the busy display.
			this.refreshing = image != null;
			this.setToolTipText("Refreshing");
			this.setImage(image);
		});
		this.updater = new HostingProviderRefreshJob(this, 100, false, parentControl, hostingProviderManager);
		// The updater is scheduled through UiThread.asyncExec, so a listener that fires on any
		// thread still schedules it on the UI thread.
		hostingProviderManager.addStateListener(event -> UiThread.asyncExec(() -> {
			this.updater.schedule();
		}, hostingProviderManager));
		refreshState();
		CellLayout image = hostingProviderManager.getIcon();
		setImage(image);
		setToolTipText(hostingProviderManager.getStatusText());
		if (image != null) {
			setCaption("Sync");
		}
	}

	@Override
	protected void execute() {
		this.controller.updateView();
	}

	@Override
	public void addChangeListener(@NotNull Runnable listener) {
		this.controller.pendingTasks.addListener(event -> {
			listener.run();
		});
	}

	@Override
	@Nullable
	public Selectable getMenu() {
		// Without provider mappings there is no dropdown at all.
		if (!this.controller.hasMappings()) {
			return null;
		}
		return selectable -> {
			selectable.add(new RefreshAction(this, "Refresh"));
			selectable.addSeparator();
			// The menu body runs each time the callback is invoked, so the repository handle is
			// read then; the Reconfigure entry appears only when a handle exists.
			ServiceContext serviceContext = this.controller.getRepositoryHandle();
			if (serviceContext != null) {
				selectable.add(new ReconfigureAction2(this, Translations.get("Reconfigure"), serviceContext));
			}
			selectable.addSeparator();
			this.controller.buildProviderMenu(AbstractMenuCollector.create(selectable));
		};
	}

	@Override
	public void draw(int x, int y, int size, int spare3, int spare4, int spare5, org.eclipse.swt.graphics.GC gc, Display c) {
		int n = 0;
		if (this.refreshing) {
			return;
		}
		CellLayout image = null;
		if (this.error) {
			// Failure takes priority over the selection warning; with neither, nothing is painted.
			image = IconRegistry.getOutputFailure();
		} else if (this.controller.getSelectionState().needsSelection()) {
			image = IconRegistry.getOutputWarning();
		}
		if (image == null) {
			return;
		}
		this.paintOverlay(image, x, y, size, false, gc, c);
	}

	@Override
	@Nullable
	public String getDropDownText() {
		return "";
	}

	final void refreshState() {
		if (this.refreshing) {
			return;
		}
		// The controller state is recomputed first, so hasMappings, hasError and the selection
		// state below are current.
		this.controller.updateState();
		this.setEnabled(this.controller.hasMappings());
		this.error = this.controller.hasError();
		UiThread.assertUiThread();
		if (!this.controller.hasMappings()) {
			this.setToolTipText("No hosting provider available");
			this.setImage(IconRegistry.getSmallNoHostingProvider());
		} else if (this.controller.getSelectionState().needsSelection()) {
			this.setImage(IconRegistry.getSmallProviderSelection());
			this.setToolTipText("Select a provider");
		} else {
			CellLayout image = this.controller.getIcon();
			this.setToolTipText(this.controller.getStatusText());
			this.setImage(image);
		}
	}

	private void paintOverlay(CellLayout image, int x, int y, int size, boolean highlight, org.eclipse.swt.graphics.GC gc, Display display) {
		// The overlay sits in the lower right of the icon: with size 24, xx is x + 16 and yy is y
		// + 12, drawn at half the image size.
		int xx = x + size - size / 3;
		int yy = y + size - size / 2;
		int units = image.getSize() / 2;
		if (highlight) {
			int scale = GcState.getScale(display);
			int ringWidth = 2;
			// With scale 1 the backing circle starts 3 pixels up and to the left and is units + 5
			// wide.
			gc.fillOval(xx - scale * 2 - 1, yy - scale * 2 - 1, units + 2 * (scale * 2) + 1, units + 2 * (scale * 2) + 1);
		}
		Transform transform = new Transform(display);
		try {
			transform.scale(0.8f, 0.8f);
			transform.translate(3.0f, 3.0f);
			gc.setTransform(transform);
			image.paint(xx, yy, units, gc);
			gc.setTransform(transform);
			gc.setTransform(null);
		} finally {
			// SWT transforms hold native resources, so it is disposed even if painting throws.
			transform.dispose();
		}
	}
}
