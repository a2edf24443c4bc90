/*
 * Coordinates hosting-provider loading for the current repository. refresh and setRepository lead
 * to startRefresh, which must run on the UI thread, recomputes the selection state and continues
 * only when exactly one provider is selected. scheduleRefresh then enqueues a ProviderLoadJob on a
 * SerialJobQueue kept per provider path. resolveProvider records the current repository and
 * provider key and notifies listeners when either changes. The monitor on this guards the queue
 * map, refreshCount, the current repository, the selection and the status override, and listeners
 * are notified after the lock is released.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HostingProviderManager extends AbstractProviderController implements CallbackExecutor, ProviderStateSource {
	/**
	 * Maps a provider path to its SerialJobQueue, so loads for one repository run one after
	 * another; invalidate and cancelAll remove entries.
	 */
	private final Map queues = new HashMap();
	/**
	 * Fired only by resolveProvider, and only when the repository or the provider key actually
	 * changes.
	 */
	private final ChoiceState listeners = new ChoiceState();
	private final PreferencesLauncher preferences;
	/**
	 * When false, resolveProvider never extracts a provider key, so the selection always ends up
	 * null.
	 */
	private final boolean cached;
	@Nullable
	private RepoRef currentRepo;
	/**
	 * Number of refreshes started but not yet ended; each start must be matched by exactly one end
	 * in updateRefreshCount.
	 */
	private int refreshCount;

	@Nullable
	protected abstract HostingProviderOperation createOperation(@NotNull ServiceContext handle, boolean force, @Nullable Set names, @NotNull Object providerKey, @NotNull AppServices appServices);

	protected abstract ProviderCache getCache();

	protected abstract Object getProviderKey(@NotNull ServiceContext handle);

	protected HostingProviderManager(@NotNull AppServices appServices, @NotNull PreferencesLauncher preferences, boolean cached, UiContext c) {
		super(appServices, c);
		this.preferences = preferences;
		this.cached = cached;
	}

	@Override
	public final synchronized boolean isActiveFor(@NotNull RepoRef repoRef) {
		// The answer depends only on the controller's selection, not on the given repository: true
		// once a provider is selected or a choice is still required.
		return this.selected != null || this.state.getSelectionState().needsSelection();
	}

	@Override
	public final void addListener(@NotNull SourceChangeListener listener) {
		this.listeners.addListener(listener);
	}

	@Override
	public final void repositoryChanged(@NotNull RepoRef repoRef) {
		ServiceContext handle = this.getRepositoryHandle();
		if (handle == null) {
			return;
		}
		RepoRef provider = handle.getProvider();
		// A forced refresh happens only when the changed repository has the same path as the
		// current provider repository; changes elsewhere are ignored.
		if (ClientOptions.isSame(new ClientOptions(repoRef.getPath()), new ClientOptions(provider.getPath()))) {
			this.refresh(true, null);
		}
	}

	@Override
	protected void updateView() {
		ProviderCache cache = this.getCache();
		// The cache is cleared on the repository executor; the forced refresh is then posted back
		// to the UI thread, with a callback that opens the hosting-provider preferences page.
		this.repository.getExecutor().execute(() -> {
			cache.clear();
			UiThread.asyncExec(() -> this.refresh(true, () -> UiThread.asyncExec(() -> this.preferences.open("settings.preferences.hostingProviders"), this)), this);
		});
	}

	@Override
	protected void onStateUpdated() {
		this.pendingTasks.fire(this);
	}

	public final void cancelAll() {
		synchronized (this) {
			for (Path path : (Set<Path>) this.queues.keySet()) {
				((SerialJobQueue) this.queues.get(path)).cancel();
			}
			// Clearing the map means the next scheduleRefresh creates a fresh queue for each path.
			this.queues.clear();
		}
	}

	public final void addStateListener(@NotNull SourceChangeListener listener) {
		this.pendingTasks.addListener(listener);
	}

	final void runOperation(ServiceContext handle, @NotNull HostingProviderOperation operation) {
		Path path = handle.getProvider().getPath();
		synchronized (this) {
			// Pending loads for the same path are cancelled first, then the operation runs
			// synchronously with no progress reporting and no cancellation.
			JobQueue job = (JobQueue) this.queues.get(path);
			if (job != null) {
				job.cancel();
			}
		}
		try {
			operation.execute(ProgressReporter.NONE, CancelToken.NONE);
		} catch (RequestCancelledException ex) {
			// Cancellation is rethrown as an unchecked GitRuntimeException; finish still runs
			// because it sits in the finally block.
			throw new GitRuntimeException(ex);
		} finally {
			operation.finish();
		}
	}

	public final synchronized void invalidate(Path key) {
		JobQueue job = (JobQueue) this.queues.remove(key);
		if (job != null) {
			job.cancel();
		}
	}

	public final void refresh(boolean forceRefresh, @Nullable Runnable onSuccess) {
		ServiceContext serviceContext = this.getRepositoryHandle();
		if (serviceContext == null) {
			return;
		}
		this.startRefresh(serviceContext, forceRefresh, onSuccess);
	}

	final synchronized boolean isRefreshing() {
		return this.refreshCount > 0;
	}

	void updateRefreshCount(boolean start) {
		synchronized (this) {
			if (start) {
				++this.refreshCount;
			} else {
				// An end without a matching start fails this check, since the count must never go
				// below zero.
				Assertions.check(this.refreshCount > 0);
				--this.refreshCount;
			}
		}
		// Called outside the synchronized block, so listeners run after the count has changed and
		// the lock is free.
		this.onStateUpdated();
	}

	protected final void setRepository(@Nullable ServiceContext handle) {
		// The provider is resolved first so that refreshIfNeeded reads the current selection; the
		// refresh is not forced.
		this.resolveProvider(handle);
		this.refreshIfNeeded(handle, false);
	}

	private void refreshIfNeeded(@Nullable ServiceContext handle, boolean forceRefresh) {
		if (handle == null) {
			return;
		}
		synchronized (this) {
			Object provider = this.getProviderKey(handle);
			if (provider != null) {
				RepoRef s = handle.getProvider();
				Path cacheKey = s.getPath();
				SerialJobQueue job = (SerialJobQueue) this.queues.get(cacheKey);
				// The refresh is skipped when a queue already exists and either the provider still
				// matches or the queue is busy. A first load for the path, or an idle queue with a
				// changed provider, goes ahead.
				if (job != null && (this.matchesProvider(provider, s) || job.isBusy())) {
					return;
				}
			}
		}
		this.startRefresh(handle, forceRefresh, null);
	}

	private void startRefresh(@NotNull ServiceContext handle, boolean forceRefresh, @Nullable Runnable onSuccess) {
		UiThread.assertUiThread();
		this.updateState();
		// Zero providers, or several without a choice, stop here; the call to updateState just
		// before refreshes this state.
		if (!this.state.getSelectionState().isOneSelected()) {
			return;
		}
		this.scheduleRefresh(handle, forceRefresh, onSuccess);
	}

	private void scheduleRefresh(@NotNull ServiceContext repositoryHandle, boolean forceRefresh, @Nullable Runnable onSuccess) {
		Path cacheKey = repositoryHandle.getProvider().getPath();
		Object translationKey = this.resolveProvider(repositoryHandle);
		if (translationKey == null) {
			return;
		}
		ProviderLoadJob job = new ProviderLoadJob(this, repositoryHandle, forceRefresh, translationKey, onSuccess);
		synchronized (this) {
			// Queues are created lazily; two refreshes for the same path share one queue and run
			// in order.
			if (this.queues.get(cacheKey) == null) {
				this.queues.put(cacheKey, new SerialJobQueue(this.repository.getExecutor()));
			}
			((SerialJobQueue) this.queues.get(cacheKey)).enqueue(job);
		}
	}

	private void setStatusOverride(@Nullable String string) {
		synchronized (this) {
			this.statusOverride = string;
		}
		this.onStateUpdated();
	}

	// 设置当前仓库的 provider
	@Nullable
	synchronized private Object resolveProvider(@Nullable ServiceContext ctx) {
		// The key is only extracted when caching is on, a context exists and hosting providers are
		// enabled in settings.
		RepoRef currentProvider = ctx != null ? ctx.getProvider() : null;
		Object extractedProvider = null;
		if (this.cached && ctx != null && this.repository.getSettingsStore().getEnableHostingProvider()) {
			extractedProvider = this.getProviderKey(ctx);
		}
		// The keys are compared by reference, so an equal but distinct key still counts as a
		// change and fires both listener sets.
		if (ClientOptions.isSameRepo(currentProvider, this.currentRepo) && extractedProvider == this.selected) {
			return extractedProvider;
		}
		this.currentRepo = currentProvider;
		this.selected = extractedProvider;
		if (extractedProvider == null && currentProvider != null) {
			// When a real repository loses its provider key, its queue is cancelled and removed;
			// the nested synchronized call reuses the monitor already held.
			this.invalidate(currentProvider.getPath());
		}
		this.listeners.fire(this);
		this.pendingTasks.fire(this);
		return extractedProvider;
	}
}
