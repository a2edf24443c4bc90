/*
 * Connects a hosting-provider manager to a LinkPanel. The constructor's listener passes each new
 * panel snapshot to setRepository and then redraws the panel. Provider operations report back
 * through setMarkers, which stores a copy of the markers under the provider path of their service
 * context. updatePanel clears old incoming decorators, optionally marks refs of active markers as
 * incoming, and shows the plugin's link only while the current path has a non-empty marker set.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProviderController extends HostingProviderManager
{
	/**
	 * Read once at class load and false unless set; it alone decides whether incoming refs get
	 * decorated.
	 */
	private static final boolean displayIncomingMarkers = LicenseSettings.getBoolean("wtWindow.provider.displayIncomingMarkers", false);
	@NotNull private final ReviewProvider reviewProvider;
	@NotNull private final AppServices services;
	private final LinkPanel panel;
	private final ClientEnvironmentFactory factory;
	private final UiContext vc;
	/**
	 * Maps a provider path to the markers last reported for it; a null setMarkers call removes the
	 * entry.
	 */
	private final Map markersByPath = new HashMap<>();

	public ProviderController(@NotNull ReviewProvider reviewProvider, @NotNull AppServices services, @NotNull LinkPanel panel, @NotNull ClientEnvironmentFactory factory, @NotNull PreferencesLauncher viewConfig,
		@NotNull UiContext vc)
	{
		super(services, viewConfig, true, vc);
		this.reviewProvider = reviewProvider;
		this.services = services;
		this.panel = panel;
		this.factory = factory;
		this.vc = vc;

		panel.addListener(v -> {
			UiThread.check();
			setRepository(panel.getSnapshot());
			updatePanel();
		});
	}

	@NotNull @Override protected HostingProviderOperation createOperation(@NotNull ServiceContext serviceContext, boolean test, @Nullable Set names, @NotNull Object p, @NotNull AppServices vs)
	{
		return ((ProviderPlugin)p).createView(serviceContext, test, names, factory, this, vs, vc);
	}

	@Override
	protected boolean matchesProvider(Object p, RepoRef repoRef)
	{
		// Every provider object is accepted for every repository.
		return true;
	}

	@NotNull @Override protected Provider getProviderEntry(Object p)
	{
		return ((ProviderPlugin)p).getCapabilities();
	}

	@NotNull @Override protected ProviderMetadata findProvider(Object p)
	{
		return ((ProviderPlugin)p).getMetadata();
	}

	@Override public boolean isDisposed()
	{
		return panel.isDisposed();
	}

	@Override @Nullable protected RepositorySnapshot getRepositoryHandle()
	{
		return panel.getSnapshot();
	}

	@Nullable protected ProviderPlugin findPlugin(@NotNull RepositorySnapshot snapshot)
	{
		// The pattern match yields null when the provider found for the snapshot is not a
		// ProviderPlugin, and updatePanel then hides the link.
		return reviewProvider.forRepository(snapshot.getProvider()) instanceof ProviderPlugin p ? p : null;
	}

	@NotNull @Override protected ProviderSelection computeState()
	{
		RepositorySnapshot snapshot = getRepositoryHandle();
		if (snapshot == null)
			return ProviderSelection.EMPTY;

		return CommitLinker.computeResolution(snapshot, services, null);
	}

	@Nullable @Override protected DiffStats getRemoteSource()
	{
		return null;
	}

	@Override protected StatusResult getCache()
	{
		// Serves as a hook to redraw the panel, and the result is always a fresh
		// StatusResult(true).
		updatePanel();
		return new StatusResult(true);
	}

	@Override protected void invalidateView()
	{
		RepositorySnapshot snapshot = panel.getSnapshot();
		if (snapshot == null)
			return;
		reviewProvider.canHandle(snapshot.getProvider(), snapshot.getRemoteInfo(), snapshot.getIdFactory());
	}

	/**
	 * Attach markers to view
	 */
	public void setMarkers(@NotNull ServiceContext serviceContext, @Nullable Collection markers, boolean terminal, @Nullable String errorMessage, @Nullable String tooltip)
	{
		UiThread.check();
		Path path = serviceContext.getProvider().getPath();
		if (markers != null)
			markersByPath.put(path, new HashSet(markers));
		else
			markersByPath.remove(path);

		updatePanel();
		setStatus(errorMessage, false, terminal, tooltip);
	}

	private void updatePanel()
	{
		RepositorySnapshot snapshot = panel.getSnapshot();
		if (snapshot == null)
		{
			panel.hide();
			return;
		}

		// Remove incoming status
		List tracked = snapshot.getTrackedRefs();
		Map visible = new HashMap();
		for (BadgeRenderer ref : (List<BadgeRenderer>)tracked)
		{
			visible.put(ref.getKey(), ref);

			// Decorators are cleared before the early returns below, so badges from an earlier
			// marker set vanish even when no markers or plugin remain.
			if (ref.getDecorator() instanceof IncomingItemGroup)
				ref.setDecorator((BranchDecoration)null);
		}
		Set markers = (Set)markersByPath.get(snapshot.getProvider().getPath());
		if (markers == null)
		{
			panel.hide();
			return;
		}

		ProviderPlugin pp = findPlugin(snapshot);
		if (pp == null)
		{
			panel.hide();
			return;
		}

		Provider provider = pp.getCapabilities();

		//
		// Annotate incoming refs
		//
		if (displayIncomingMarkers)
		{
			RemoteInfo md = snapshot.getRemoteInfo();
			for (PullRequestSource m : (Set<PullRequestSource>)markers)
			{
				RefreshAnchor mr = m.getAnchor();
				// Inactive anchors are skipped; for example, two markers of which only one has an
				// active anchor decorate at most one ref.
				if (!mr.isActive())
					continue;

				BadgeRenderer ref = IncomingBadges.create(mr.getRef(), visible, md);
				if (ref != null)
					ref.setDecorator(new IncomingItemGroup(pp.getCapabilities()));
			}
			panel.refreshView();
		}

		//
		// Show link
		//
		if (markers.isEmpty())
			panel.hide();
		else
			panel.showLink(provider.getLinkText(), provider.getLinkUrl());
	}

	@Nullable @Override protected Object getProviderKey(@NotNull ServiceContext serviceContext)
	{
		return findPlugin((RepositorySnapshot)serviceContext);
	}
}
