/*
 * Toolbar and menu command that opens the current repository's hosting page in the browser and
 * paints a status badge over its toolbar icon. On each host change a listener calls refreshState
 * and then refreshEnabled. refreshState re-points the provider model at the host, resets the error
 * flag and picks the label and icon. Running the command does one of three things: it shows the
 * provider dialog, opens a ref-mapped URL for the head, or opens the hosting web location. The log
 * view's callback stores an image for the badge and fires a change.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenInBrowserAction extends Command implements MenuItemAction
													   , ToolbarItemPainter
{
	private final ProviderRegistry providers;

	final ActionHost host;
	@NotNull
	final ProviderSelectionModel providerModel;
	private final OutputLogView	logView;

	private final CallbackExecutor callbackExecutor;
	private boolean hasError;
	@Nullable
	private CellLayout image;
	Runnable pendingProvider;

	/**
	 * Builds the action and appends a BusyStateListener for it to repositoryViews; that listener
	 * is what calls setBusy on this action when it receives messages.
	 */
	public static OpenInBrowserAction create(
		ActionHost host,
		ProviderRegistry providers,
		ProviderSelectionModel providerModel,
		List<RefreshCallback> repositoryViews,
		CallbackExecutor callbackExecutor)
	{
		OpenInBrowserAction action = new OpenInBrowserAction(host, providers, providerModel, callbackExecutor);
		repositoryViews.add(new BusyStateListener(callbackExecutor, action));
		return action;
	}

	private OpenInBrowserAction(
		ActionHost host,
		ProviderRegistry providers,
		@NotNull ProviderSelectionModel providerModel,
		CallbackExecutor callbackExecutor)
	{
		this.providers = providers;
		this.providerModel = providerModel;

		this.host = host;
		this.callbackExecutor = callbackExecutor;

		// The log view reports a new cell layout through this callback. Storing it in image makes
		// draw prefer it over the error and warning icons, and fireChanged signals that the badge
		// changed.
		logView = new OutputLogView(
			callbackExecutor,
			0L,
			cellLayout ->
			{
				OpenInBrowserAction.this.image = cellLayout;
				OpenInBrowserAction.this.fireChanged();
			});

		setText("Open in Browser");

		// refreshState runs first, so provider selection and hasError are current before the
		// enabled state is recomputed.
		host.addListener(() -> {
			refreshState();
			OpenInBrowserAction.this.refreshEnabled();
		});

	}

	@Override
	protected void run()
	{
		RepositoryViewState repoContext = this.host.getContext();
		// Nothing can be opened without an active repository context.
		if (repoContext == null)
		{
			return;
		}


		// The dialog is shown only when pendingProvider is set and either several providers are
		// available or the last refresh hit an error. Otherwise the ref-mapped head URL is tried
		// first, and the plain hosting web location is the fallback.
		if (this.pendingProvider != null && (this.providerModel.getSelectionState().hasManyAvailable() || this.hasError))
		{
			Model model = repoContext.getRepository();
			ServiceContext handle = ServiceContext.wrap(model);
			this.providerModel.showProviderDialog(handle);
		}
		else if (!this.tryOpenUrl(repoContext))
			this.openUrl(repoContext);
	}

	@Override
	protected boolean isActionEnabled()
	{
		// Enabled when the provider model has mappings or the current context reports its request
		// as open; a missing context counts as not open.
		return this.providerModel.hasMappings() || this.isRequestOpen();
	}

	@Override
	public boolean isCheckable()
	{
		return false;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	@Nullable
	@Override
	public Selectable getSubmenu()
	{
		// Without mappings there is no submenu; otherwise a new OpenInBrowserSubmenu is built on
		// every call.
		if (!this.providerModel.hasMappings())
		{
			return null;
		}
		return new OpenInBrowserSubmenu(this);
	}

	@Override
	public void draw(int x, int y, int code, int x2, int y2, int code3, GC gc, Display display)
	{
		// Badge priority: the log view's image first, then the failure icon when hasError is set,
		// then the warning icon when several providers are available; otherwise nothing is drawn.
		// Only the log view's image gets the cleared round background in drawBadge.
		CellLayout badgeImage = null;
		boolean userImage = false;

		if (this.image != null)
		{
			badgeImage = this.image;
			userImage = true;
		}
		else
		{
			if (this.hasError)
			{
				badgeImage = IconRegistry.getOutputFailure();
			}
			else if (this.providerModel.getSelectionState().hasManyAvailable())
			{
				badgeImage = IconRegistry.getOutputWarning();
			}
		}

		if (badgeImage != null)
		{
			this.drawBadge(badgeImage, x, y, code, userImage, gc, display);
		}
	}

	@Nullable
	@Override
	public String getStatusText()
	{
		// Mirrors hasError, which refreshState sets only when the pull request state reports an
		// error.
		if (this.hasError)
		{
			return "has error";
		}
		return null;
	}

	private void openUrl(RepositoryViewState repo)
	{
		// Used by run when tryOpenUrl could not build a ref URL; a null result opens nothing.
		String url = this.resolveUrl(repo);
		if (url != null)
			BrowserLauncher.openUrl(url);
	}

	@Nullable
	final String resolveUrl(RepositoryViewState repo)
	{
		// The chain goes from the repository's service to its remote hosting config to the web
		// location; only the service and the location are null-checked.
		ProviderSession service = this.providers.findService(repo.getRepository());
		if (service == null)
			return null;
		Location location = service.getRemoteConfig().getHosting().getWebLocation();
		if (location == null)
			return null;
		return location.toEscapedString(true);
	}

	/**
	 * A null result tells tryOpenUrl to fall back. That happens with no context, no ref snapshot,
	 * or a ref mapping equal to DEFAULT; otherwise the snapshot's head is mapped through the
	 * mapping's right side.
	 */
	@Nullable
	private String buildProviderUrl(@Nullable RepositoryViewState repoContext)
	{
		if (repoContext == null)
		{
			return null;
		}
		RefSnapshot refSnapshot = repoContext.getRefSnapshot();
		if (refSnapshot == null)
		{
			return null;
		}
		RefMapping refMapping = repoContext.getPullRequestState().getRefMapping();
		if (refMapping == RefMapping.DEFAULT)
		{
			return null;
		}
		return refMapping.mapRight(refSnapshot.getHead()).toEscapedString(true);
	}

	/**
	 * The return value tells run whether a URL was opened, so it knows whether to fall back to
	 * openUrl.
	 */
	private boolean tryOpenUrl(RepositoryViewState context)
	{
		String url = this.buildProviderUrl(context);
		if (url == null)
			return false;
		BrowserLauncher.openUrl(url);
		return true;
	}

	private boolean isRequestOpen()
	{
		RepositoryViewState activeContext = this.host.getContext();
		if (activeContext == null)
		{
			return false;
		}
		return activeContext.getRequestInfo().isOpen();
	}

	/**
	 * The badge is anchored toward the lower right of the icon cell. With x=0, y=0 and code=24,
	 * integer division gives centerX = 0 + 24 - 8 = 16 and bottomEdge = 0 + 24 - 12 = 12.
	 */
	private void drawBadge(CellLayout image, int x, int y, int code, boolean userImage, GC gc, Display display)
	{
		int centerX = x + code - code / 3;
		int bottomEdge = y + code - code / 2;
		int imageSize = image.getSize();
		if (userImage)
		{
			// clear a round background behind the animated image
			int step = GcState.getStep(display);
			// The oval starts 2*step+1 pixels left of and above the image. With step=1 and
			// imageSize=8 it is 2 + 8 + 2 + 1 = 13 pixels wide and high.
			gc.fillOval(centerX - 2 * step - 1, bottomEdge - 2 * step - 1, 2 * step + imageSize + 2 * step + 1, 2 * step + imageSize + 2 * step + 1);
		}
		image.paint(centerX, bottomEdge, imageSize, gc);
	}

	/**
	 * Posts the busy flag to the log view through UiThread.runAsync with the callback executor,
	 * rather than setting it directly.
	 */
	final void setBusy(boolean busy)
	{
		UiThread.runAsync(() -> {
			OpenInBrowserAction.this.logView.setBusy(busy);
		}, this.callbackExecutor);
	}

	/**
	 * Asserts the UI thread. It re-points the provider model at the host and clears hasError, then
	 * picks label and icon by checking, in order: no mappings or no context, several providers
	 * available, no auth record, a pull request error, or exactly one provider selected. If
	 * neither of the last two holds, the previous text and image are kept.
	 */
	private void refreshState()
	{
		UiThread.assertUiThread();

		this.providerModel.setSelection(this.host);
		this.hasError = false;
		RepositoryViewState repo = this.host.getContext();
		if (!this.providerModel.hasMappings() || repo == null)
		{
			this.setText("No hosting provider available");
			this.setImage(IconRegistry.getLargeProviderSelection());
			return;
		}
		SelectionState selectionState = this.providerModel.getSelectionState();
		if (selectionState.hasManyAvailable())
		{
			this.setImage(IconRegistry.getLargeProviderSelection());
			this.setText("Select a provider");
		}
		else
		{
			ProviderAuth serviceRecord = this.providers.findAuth(repo.getRepository());
			if (serviceRecord == null)
			{
				this.setText("No providers available");
				this.setImage(IconRegistry.getLargeProviderSelection());
				return;
			}
			PullRequestListState pullRequestState = repo.getPullRequestState();
			// Only this branch sets hasError, which run, draw and getStatusText all read.
			if (pullRequestState.hasError())
			{
				this.setImage(new DisabledAwareImageSource(serviceRecord.getIcon()));
				this.setText(pullRequestState.getError());
				this.hasError = true;
			}
			else if (selectionState.isOneSelected())
			{
				this.setImage(new DisabledAwareImageSource(serviceRecord.getIcon()));
				this.setText("Open in " + this.providers.findPlatform(repo.getRepository()).getName());
			}
		}
	}
}
