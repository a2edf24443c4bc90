/*
 * Routes review features for each repository to one owner chosen at load time. A load builds a
 * service context and resolves the provider and site of the repository. It then picks an owner:
 * the first matching site handler that accepts, else the main source if its check accepts, else
 * none. It tells every other source that it was not chosen and records the owner under the
 * repository's path. Nearly every other method looks up that owner by path and delegates,
 * returning an empty list, null, false or a default when there is none. Events from any source are
 * re-fired to this router's own listeners and observers.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProviderRouter implements ReviewFeature, ProviderService, ChangeHandler {

	private final PullRequestReviewProvider mainSource;
	/**
	 * Alternative site handlers in constructor order, which sets the order in which candidates are
	 * tried; the list is fixed-size and backed by the varargs array.
	 */
	private final List sources;
	/**
	 * Re-fired with this router for every change event from any source; observers do the same for
	 * observer events.
	 */
	private final ListenerList listeners;
	private final ListenerList observers;
	/**
	 * Maps a repository path to its owning handler or to the main source; it is a plain HashMap,
	 * so every access synchronizes on the map itself.
	 */
	private final Map handlersByPath;
	private final AppServices services;
	/**
	 * Marker categories collected by process, keyed by name; a later category with the same name
	 * replaces the earlier one.
	 */
	private final Map<String, LogRefCategory> categories = new java.util.concurrent.ConcurrentHashMap<>();

	public ProviderRouter(PullRequestReviewProvider main, AppServices svc, ProviderHandler... alts) {
		this.listeners = new ListenerList();
		this.observers = new ListenerList();
		this.handlersByPath = new HashMap();
		this.services = svc;
		this.mainSource = main;
		this.sources = Arrays.asList(alts);
		// Handlers report observer events through addListener, but the main source uses
		// addObserver; for change events, handlers use addChangeListener and the main source uses
		// addListener.
		SourceChangeListener routerObserver = o -> observers.fire(this);

		for (ProviderHandler h : alts) {
			h.addListener(routerObserver);
		}

		main.addObserver(routerObserver);

		SourceChangeListener routerListener = event -> {
			listeners.fire(this);
		};

		for (ProviderHandler h : alts) {
			h.addChangeListener(routerListener);
		}

		main.addListener(routerListener);
	}

	/**
	 * Ownership is decided with the request-bound check; a GitException is rethrown unchecked as
	 * GitRuntimeException, since this method declares no checked exception.
	 */
	@Override public boolean processHandle(@NotNull OverlapInput request, boolean force)
	{
		try {
			Check check = new RequestBoundCheck(this, request);
			return loadInternal(request.getRepo(), request.getContext().getRemoteInfo(), request.getIdFactory(), request.getDiffStats(), force, check);
		} catch (GitException ex) {
			throw new GitRuntimeException(ex);
		}
	}

	/**
	 * The force flag goes into the check, while doit becomes the load flag seen by the main
	 * source; the commit's model serves as the repository.
	 */
	@Override public boolean processTarget(
			@NotNull CommitId commit, @NotNull PooledRepository context, boolean force, boolean doit
	) throws GitException {
		Model model = commit.getModel();
		Check check = new TargetBoundCheck(this, commit, context, force);
		return loadInternal(model, model.getRemoteInfo(), model.getIdFactory(), model.getDiffStats(), doit, check);
	}

	@Override public void notifyTarget(@NotNull CommitId commit, @NotNull MarkerSink sink)
	{
		ReviewFeature s = findProvider(commit.getModel());
		if (s != null)
			s.notifyTarget(commit, sink);
	}

	/**
	 * Forwards every marker the owner reports into record and remembers its category by name for
	 * resolveAlt; the fourth argument is always passed as null.
	 */
	@Override public void process(@NotNull CommitId change, @NotNull AnchorMap record)
	{
		notifyTarget(change, (anchor, commitId, category, tooltip) -> {
			categories.put(category.getName(), category);
			record.add(anchor, commitId, category, null);
		});
	}

	/**
	 * Only ReviewEntry queries resolve; any other spec yields null without a lookup.
	 */
	@Override public @Nullable Anchor resolve(@NotNull RepoRef refRef, @NotNull ResolveSpec refQuery)
	{
		return refQuery instanceof ReviewEntry entry ? resolveAnchor(refRef, entry) : null;
	}

	// the categories of the review markers the providers reported
	@Override public @Nullable LogRefCategory resolveAlt(@NotNull RepoRef refRef, @NotNull RefTreeCategory refSpec)
	{
		// Categories are kept by name, not by repository, so any owned repository sees categories
		// recorded from every repository.
		return findProvider(refRef) != null ? categories.get(refSpec.getName()) : null;
	}

	@Override public @Nullable Anchor resolveAnchor(@NotNull RepoRef rootInfo, @NotNull ReviewEntry entry)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null ? s.resolveAnchor(rootInfo, entry) : null;
	}

	@Override public @Nullable LogRefCategory resolveRefSpec(@NotNull RepoRef rootInfo, @NotNull RefSpec idr)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null ? s.resolveRefSpec(rootInfo, idr) : null;
	}

	@Override public final @NotNull List collectItems(@NotNull RepoRef repoRef, @NotNull Set excludedShorts, @NotNull NoteRefs noteRefs, @NotNull Set includedSpecs)
	{
		ReviewFeature s = findProvider(repoRef);
		List list = s != null
				? s.collectItems(repoRef, excludedShorts, noteRefs, includedSpecs)
				: Collections.emptyList();
		return list;
	}

	@Override public final void applyItems(@NotNull RepoRef repoRef, @NotNull List requests, @NotNull ReviewCollector collector)
	{
		ReviewFeature s = findProvider(repoRef);
		if (s != null)
			s.applyItems(repoRef, requests, collector);
	}

	@Override public ReviewAction createReviewAction(@NotNull RepoRef rootInfo, @NotNull ReviewChild child, @NotNull Set metadataId, @NotNull Set unified)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null ? s.createReviewAction(rootInfo, child, metadataId, unified) : null;
	}

	@Override public final void handleEvent(@NotNull RepositorySnapshot context)
	{
		ReviewFeature s = findProvider(context.getProvider());
		if (s != null)
			s.handleEvent(context);
	}

	/**
	 * Without an owner the label falls back to "Pull Request".
	 */
	@Override public String getKindName(@NotNull RepoRef rootInfo)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null ? s.getKindName(rootInfo) : "Pull Request";
	}

	@Override public boolean isSupported(@NotNull RepoRef rootInfo, @NotNull DiffSide side)
	{
		ReviewFeature s = this.findProvider(rootInfo);
		return s != null && s.isSupported(rootInfo, side);
	}

	@Override public @NotNull List getItems(@NotNull RepoRef rootInfo)
	{
		ReviewFeature s = findProvider(rootInfo);
		List list = s != null ? s.getItems(rootInfo) : Collections.emptyList();
		return list;
	}

	@Override public @NotNull List getItemsFor(@NotNull RepoRef rootInfo, @NotNull ObjectId oid)
	{
		ReviewFeature s = findProvider(rootInfo);
		List list = s != null ? s.getItemsFor(rootInfo, oid) : Collections.emptyList();
		return list;
	}

	@Override public void fetchItems(@NotNull RepoRef rootInfo, @NotNull ObjectId oid, @NotNull LogEntry idr)
	{
		ReviewFeature s = findProvider(rootInfo);
		if (s != null)
			s.fetchItems(rootInfo, oid, idr);
	}

	@Override public @Nullable String getLink(@NotNull RepoRef rootInfo, @NotNull ReviewEntryRef entryRef)
	{
		ReviewFeature s = this.findProvider(rootInfo);
		return s != null ? s.getLink(rootInfo, entryRef) : null;
	}

	@Override public boolean hasItem(@NotNull RepoRef repo, @NotNull ObjectId oid) {
		ReviewFeature s = findProvider(repo);
		return s != null && s.hasItem(repo, oid);
	}

	@Override public boolean isEditable(@NotNull RepoRef rootInfo, @NotNull ObjectId oid)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null && s.isEditable(rootInfo, oid);
	}

	@Override public boolean canOpen(@NotNull RepoRef repo, @NotNull ReviewEntryRef key)
	{
		ReviewFeature s = findProvider(repo);
		return s != null && s.canOpen(repo, key);
	}

	@Override public boolean isSelectable(@NotNull RepoRef rootInfo, @NotNull ReviewEntryRef entryRef)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null && s.isSelectable(rootInfo, entryRef);
	}

	@Override public boolean isVisible(@NotNull RepoRef rootInfo, @NotNull ReviewEntryRef entryRef)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null && s.isVisible(rootInfo, entryRef);
	}

	@Override public @NotNull List findMatches(@NotNull RepoRef rootInfo, @NotNull CommitChange rev)
	{
		ReviewFeature s = findProvider(rootInfo);
		List list = s != null ? s.findMatches(rootInfo, rev) : Collections.emptyList();
		return list;
	}

	@Override public boolean canHandleAll(@NotNull RepoRef repo, @NotNull List keys)
	{
		ReviewFeature s = findProvider(repo);
		return s != null && s.canHandleAll(repo, keys);
	}

	@Override public void addListener(@NotNull SourceChangeListener listener)
	{
		listeners.add(listener);
	}

	@Override public void addObserver(@NotNull SourceChangeListener listener)
	{
		observers.add(listener);
	}

	@Override public @NotNull List getItemsForHandle(@NotNull ReviewTarget hint, @NotNull DiffSide filter)
	{
		ReviewFeature s = findProvider(hint.getRepoRef());
		List list = s != null ? s.getItemsForHandle(hint, filter) : Collections.emptyList();
		return list;
	}

	@Override public boolean drawItem(@NotNull RepoRef repo, int x, int y, int w, PaintContext style, org.eclipse.swt.graphics.GC gc, ColorLookup colors)
	{
		ReviewFeature s = findProvider(repo);
		return s != null && s.drawItem(repo, x, y, w, style, gc, colors);
	}

	/**
	 * Context-based calls find the owner through the context's provider RepoRef.
	 */
	@Override public boolean paintItem(@NotNull ServiceContext x, @NotNull PaintContext element)
	{
		ReviewFeature s = this.findProvider(x.getProvider());
		return s != null && s.paintItem(x, element);
	}

	@Override public boolean paintItemWith(
			@NotNull ServiceContext x, @NotNull PaintContext element, @NotNull MenuBuilder menuManager) {
		ReviewFeature s = findProvider(x.getProvider());
		return s != null && s.paintItemWith(x, element, menuManager);
	}

	@Override public boolean dispatchEvent(
			@NotNull ServiceContext context, @NotNull Object data, int coord, int y, @NotNull MenuBuilder menu, boolean keyboard
	) {
		ReviewFeature s = findProvider(context.getProvider());
		return s != null && s.dispatchEvent(context, data, coord, y, menu, keyboard);
	}

	@Override public boolean isLoaded(@NotNull RepoRef rootInfo)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null && s.isLoaded(rootInfo);
	}

	@Override public boolean checkRange(@NotNull RepoRef rootInfo, @NotNull Branch c1, @Nullable Branch c2)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null && s.checkRange(rootInfo, c1, c2);
	}

	@Override public boolean checkRangeFor(@NotNull ServiceContext context, @NotNull Branch c1, @Nullable Branch c2)
	{
		ReviewFeature s = findProvider(context.getProvider());
		return s != null && s.checkRangeFor(context, c1, c2);
	}

	@Override public void applyChanges(
			@NotNull ServiceContext context,
			@NotNull List changeCommands,
			@NotNull FontResolver fonts,
			@NotNull RenderTarget target
	) {
		ReviewFeature s = findProvider(context.getProvider());
		if (s != null)
			s.applyChanges(context, changeCommands, fonts, target);
	}

	/**
	 * Without an owner this gives null, not the empty list that findMatches returns.
	 */
	@Override public @Nullable List getMatches(@NotNull ServiceContext context, @NotNull CommitChange rev)
	{
		ReviewFeature s = this.findProvider(context.getProvider());
		return s != null ? s.getMatches(context, rev) : null;
	}

	@Override public String getCommitUrl(@NotNull Model info, @NotNull CommitChange change, @NotNull Set ids)
	{
		ReviewFeature s = findProvider(info);
		return s != null ? s.getCommitUrl(info, change, ids) : null;
	}

	@Override public boolean matchesName(@NotNull RepoRef rootInfo, @NotNull String idr)
	{
		ReviewFeature s = findProvider(rootInfo);
		return s != null && s.matchesName(rootInfo, idr);
	}

	/**
	 * Null before any load of this path, or after a load that chose no owner.
	 */
	public @Nullable ReviewFeature getProvider(@NotNull RepoRef repo)
	{
		return findProvider(repo);
	}

	/**
	 * Loads with AcceptAllCheck. No request or target is forwarded, and the main source accepts
	 * unconditionally, so it owns the path whenever no site handler claims it.
	 */
	public boolean tryLoad(
			@NotNull RepoRef rootInfo,
			@NotNull RemoteInfo serviceInfo,
			@NotNull ObjectIdFactory idFactory,
			@Nullable DiffStats idr
	) {
		try {
			Check check = new AcceptAllCheck(this, rootInfo);
			return loadInternal(rootInfo, serviceInfo, idFactory, idr, false, check);
		} catch (GitException e) {
			return false;
		}
	}

	/**
	 * Example: the resolution is complete for provider P with a site, handler A has provider Q,
	 * and handler B has provider P and accepts. B becomes the owner; A then gets acceptCandidate
	 * with a null site, the main source gets acceptLoad(false), and the path maps to B. If B
	 * refused and the main source's acceptLoad(input) also returned false, the path's entry is
	 * removed.
	 */
	private boolean loadInternal(
			@NotNull RepoRef rootInfo,
			@NotNull RemoteInfo serviceInfo,
			@NotNull ObjectIdFactory idFactory,
			@Nullable DiffStats idr,
			boolean input,
			@NotNull Check check
	) throws GitException {
		ServiceContext x = ServiceContext.create(rootInfo, serviceInfo, idFactory);
		ProviderSelection resolution = CommitLinker.computeResolution(x, services, idr);
		// Only one site is used: the authentication of any non-bugtraq site info, or null when
		// there is none, which rules out every handler.
		SiteIndex nb = resolution.getNonBugtraqSiteInfos()
				.stream()
				.map(ProviderSiteInfo::getAuthentication)
				.findAny()
				.orElse(null);
		// A complete resolution with a site is owned only by a matching handler;
		// otherwise the main source is asked.
		Object owner;
		// Labeled blocks act as jumps: break selected keeps the owner just assigned, while
		// breaking out of noOwner or falling through it sets owner to null.
		selected: {
			noOwner: {
				if (resolution.isComplete() && nb != null) {
					Iterator candidates = this.sources.iterator();

					while (true) {
						if (!candidates.hasNext()) {
							break noOwner;
						}

						ProviderHandler h = (ProviderHandler)candidates.next();
						// The first handler in list order with the resolution's provider id whose
						// check accepts wins, and later handlers are not tried; handlers that
						// refused are called again below with a null site.
						if (h.getProviderId() == resolution.getProviderId() && check.acceptCandidate(h, nb)) {
							owner = h;
							break selected;
						}
					}
				}

				// Reached when the resolution is incomplete, has no site, or no handler accepted;
				// input reaches the main source only here.
				if (check.acceptLoad(this.mainSource, input)) {
					owner = this.mainSource;
					break selected;
				}
			}

			owner = null;
		}

		// Sources that were not chosen are called without a site.
		Iterator others = this.sources.iterator();

		while(others.hasNext()) {
			ProviderHandler h = (ProviderHandler)others.next();
			if (h != owner) {
				check.acceptCandidate(h, null);
			}
		}

		// The main source is called with false whenever it is not the owner, even after it refused
		// above.
		if (this.mainSource != owner) {
			check.acceptLoad(this.mainSource, false);
		}

		// The checks run before this block, so an exception from any of them leaves the map as it
		// was.
		synchronized(this.handlersByPath) {
			Path path = rootInfo.getPath();
			if (owner != null) {
				this.handlersByPath.put(path, owner);
			} else {
				this.handlersByPath.remove(path);
			}

			// True whenever the map update is reached; failures surface only as exceptions.
			return true;
		}
	}

	/**
	 * Owners are keyed by path alone, so RepoRefs with equal paths share one owner.
	 */
	private @Nullable ReviewFeature findProvider(@NotNull RepoRef repo)
	{
		synchronized (handlersByPath) {
			return (ReviewFeature)handlersByPath.get(repo.getPath());
		}
	}

}
