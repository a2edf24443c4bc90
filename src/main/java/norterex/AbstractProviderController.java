/*
 * Drives the hosting-provider choice for a repository view: computes a ProviderSelection, derives
 * the status text and icon from it and from the last reported status, and fills the menus that
 * assign a provider site to a remote or to the repository. updateState recomputes the selection
 * through CommitLinker and calls onStateUpdated only when it changed; setStatus stores a load
 * outcome and also calls onStateUpdated. Menu clicks go to CommitLinker, and when it reports a
 * change the view is invalidated and updated. The status fields are written and read under the
 * object's lock.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.miratra.norterex.IconRegistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractProviderController {
    protected final ChoiceState pendingTasks = new ChoiceState();
    protected final AppServices repository;
    private final UiContext context;
    /**
     * The item whose provider the status text and icon describe; while it is null the status text
     * is empty once no selection is needed.
     */
    @Nullable
    protected Object selected;
    @NotNull
    protected ProviderSelection state;
    @Nullable
    private String message;
    @Nullable
    private String refreshMessage;
    private boolean hasUnreadPages;
    private boolean hasUnreadComments;
    /**
     * When set, it is shown in place of any message, warning or refresh text from setStatus.
     */
    @Nullable
    protected String statusOverride;

    @Nullable
    protected abstract ServiceContext getRepositoryHandle();

    protected abstract boolean matchesProvider(Object item, RepoRef repo);

    @NotNull
    protected abstract Provider getProviderEntry(Object item);

    @Nullable
    protected abstract ProviderMetadata findProvider(Object item);

    protected abstract void invalidateView();

    @NotNull
    protected abstract ProviderSelection computeState();

    protected abstract void updateView();

    @Nullable
    protected abstract DiffStats getRemoteSource();

    protected AbstractProviderController(@NotNull AppServices repository, UiContext context) {
        this.repository = repository;
        this.context = context;
        // Stays EMPTY until updateState computes a selection.
        this.state = ProviderSelection.EMPTY;
    }

    protected void onStateUpdated() {
    }

    /**
     * Falls back to the generic provider-selection icon while a choice is needed, when nothing is
     * selected, or when the selected item has no metadata or no icon.
     */
    synchronized final CellLayout getIcon() {
        if (this.state.getSelectionState().needsSelection()) {
            return new IconImpl(IconRegistry.getSmallProviderSelection().getImage());
        } else {
            ProviderMetadata provider = this.selected != null ? this.findProvider(this.selected) : null;
            return provider == null || provider.getIcon() == null ? new IconImpl(IconRegistry.getSmallProviderSelection().getImage()) : new IconImpl(provider.getIcon());
        }
    }

    /**
     * The checks run in priority order, so an error message hides the unread warnings, which in
     * turn hide the refresh message. For example, with message null, hasUnreadPages false and
     * hasUnreadComments true, the comment warning is shown.
     */
    @NotNull
    synchronized final String getStatusText() {
        if (this.state.getSelectionState().needsSelection()) {
            return "Select a hosting provider";
        } else if (this.selected == null) {
            return "";
        } else if (this.statusOverride != null) {
            return this.statusOverride;
        } else if (this.message != null) {
            return this.message;
        } else if (this.hasUnreadPages) {
            return "Not all " + this.getProviderEntry(this.selected).getItemsName() + " have been read. Consider to increase the page limit in the Preferences, section Low-Level Properties.";
        } else if (this.hasUnreadComments) {
            return "Not all comments have been read. Consider to increase the page limit in the Preferences, section Low-Level Properties.";
        } else if (this.refreshMessage != null) {
            return this.refreshMessage;
        } else {
            return "Refresh information from " + this.getProviderEntry(this.selected).getName() + ".";
        }
    }

    /**
     * All four values change in one locked step, so getStatusText never sees a mix of old and new
     * values. onStateUpdated runs after the lock is released.
     */
    public final void setStatus(@Nullable String message, boolean hasUnreadComments, boolean hasUnreadPages, @Nullable String updateRefMessage) {
        synchronized(this) {
            this.message = message;
            this.hasUnreadPages = hasUnreadPages;
            this.hasUnreadComments = hasUnreadComments;
            this.refreshMessage = updateRefMessage;
        }

        this.onStateUpdated();
    }

    /**
     * An error here is any non-null message from the last setStatus call.
     */
    public final boolean hasError() {
        return this.message != null;
    }

    public SelectionState getSelectionState() {
        return this.state.getSelectionState();
    }

    /**
     * Does nothing without a repository handle. Otherwise it adds a warning item when more than
     * one configured site matches the remote, or a no-provider item when none is set, then one
     * item per site assigned to the remote, sorted by site name.
     */
    public final void buildRemoteMenu(@NotNull RefStorage remote, AbstractMenuCollector menu) {
        ServiceContext repo = this.getRepositoryHandle();
        if (repo != null) {
            ProviderSelection selection = this.computeState();
            // The assigned sites whose location's remote matches this remote; each becomes a menu
            // item.
            List<ProviderSiteInfo> remoteAssigned = selection.getSites(false).stream()
                .filter((siteInfo) -> UserIdentity.matches(siteInfo.getLocation().getRemote(), remote))
                .toList();
            menu.markSeparator();
            // Ids of configured sites matching the remote; their count chooses between the two
            // warning items.
            Set<UUID> matchingProviders = selection.getConfiguredSites()
                .stream()
                .filter((siteInfo) -> UserIdentity.matches(siteInfo.getLocation().getRemote(), remote))
                .map(ProviderSiteInfo::getUuid)
                .collect(Collectors.toSet());
            UUID providerDefault = selection.getSelectedSite() != null
                ? selection.getSelectedSite().getId() : null;
            // A provider counts as set when an assigned site is the selected default or any
            // configured site matches. For example, with no configured match but the default among
            // the assigned sites, no warning item is added.
            boolean providerSet = remoteAssigned.stream().anyMatch((siteInfo) -> siteInfo.getUuid().equals(providerDefault))
                || matchingProviders.size() > 0;
            // Warning items are added as default, which makes build emit the menu even with a
            // single site item.
            if (matchingProviders.size() > 1) {
                menu.addItem(ProviderMenuItem.createMultipleProvidersItem(), true);
            } else if (!providerSet) {
                menu.addItem(ProviderMenuItem.createNoProviderItem(), true);
            }

            for (ProviderSiteInfo entry : remoteAssigned.stream()
                .sorted(Comparator.comparing((siteInfo) -> siteInfo.getSiteContext().getSite().getName()))
                .toList()) {
                // A site is ticked when it is a configured match, or, when there are no configured
                // matches, when it is the selected default. Unticked items are passed as default,
                // so any one of them makes the menu show.
                boolean selected = matchingProviders.contains(entry.getUuid()) || matchingProviders.isEmpty() && entry.getUuid().equals(providerDefault);
                menu.addItem(new ProviderMenuItem(() -> {
                    this.onAssignmentClicked(entry);
                }, selected, entry.getSiteContext().getSite()), !selected);
            }

            menu.build();
        }
    }

    public final void buildProviderMenu(AbstractMenuCollector menu) {
        ServiceContext repo = this.getRepositoryHandle();
        if (repo != null) {
            ProviderSelection selection = this.computeState();
            UUID selectedProvider = selection.getSelectedSite() == null
                ? null : selection.getSelectedSite().getId();
            SelectionState selectionState = selection.getSelectionState();
            // Copied into an ArrayList because Stream.toList gives an unmodifiable list and the
            // selected site may be appended below.
            List<ProviderSite> providersAvailable = new ArrayList(selection.getConfiguredSites()
                .stream()
                .map((siteInfo) -> siteInfo.getSiteContext().getSite())
                .toList());
            // Adds the selected site when no configured site has its id, so the current choice
            // still appears in the menu.
            if (selectedProvider != null && providersAvailable.stream().noneMatch((site) -> site.getId().equals(selectedProvider))) {
                providersAvailable.add(selection.getSelectedSite());
            }

            menu.markSeparator();
            // With several sites selected, a warning item heads the menu and no site is ticked.
            if (selectionState.isManySelected()) {
                menu.addItem(ProviderMenuItem.createMultipleProvidersItem(), true);
            }

            menu.markSeparator();
            Set<UUID> visited = new HashSet();

            for (ProviderSite item : providersAvailable.stream()
                .sorted(Comparator.comparing((candidate) -> candidate.getName()))
                .toList()) {
                UUID providerId = item.getId();
                boolean isSelected = providerId.equals(selectedProvider) && !selectionState.isManySelected();
                // Skips repeated site ids after sorting, so a site listed twice shows only once.
                if (visited.add(providerId)) {
                    menu.addItem(new ProviderMenuItem(() -> {
                        this.applyProviderChange(repo.getProvider(), item);
                    }, isSelected, item), !isSelected);
                }
            }

            menu.build();
        }
    }

    /**
     * Must run on the UI thread; the view is refreshed only when CommitLinker reports that the
     * entry was applied.
     */
    public void onAssignmentClicked(@NotNull ProviderSiteInfo entry) {
        UiThread.checkThread();
        if (CommitLinker.applyEntry(entry, this.repository)) {
            this.invalidateView();
            this.updateView();
        }
    }

    public void updateState() {
        // Listeners are notified only when the new selection differs by equals, so repeated calls
        // without a change do not notify.
        ProviderSelection updated = CommitLinker.computeResolution(this.getRepositoryHandle(), this.repository, this.getRemoteSource());
        if (!this.state.equals(updated)) {
            this.state = updated;
            this.onStateUpdated();
        }
    }

    public boolean hasMappings() {
        return !this.state.getAllSites().isEmpty();
    }

    /**
     * Does nothing when no sites are mapped. The dialog and its task hold the selection read at
     * this moment; a later updateState replaces the field, not the object they hold.
     */
    public void showProviderDialog(ServiceContext activeRepo) {
        if (!this.state.getAllSites().isEmpty()) {
            ProviderSelection capturedState = this.state;
            ProviderSelectionDialog dialog = new ProviderSelectionDialog(this, this.context, capturedState.getSelectionState().needsSelection());
            dialog.show(new ProviderChangeTask(this, dialog, activeRepo, capturedState));
        }
    }

    /**
     * The same rule as onAssignmentClicked, applied to the link of the repository's own provider.
     */
    private void applyProviderChange(@NotNull RepoRef repo, @NotNull ProviderSite site) {
        UiThread.checkThread();
        if (CommitLinker.linkSelection(repo, site, this.repository)) {
            this.invalidateView();
            this.updateView();
        }
    }
}
