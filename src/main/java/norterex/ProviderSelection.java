/*
 * Holds a fixed record of the provider sites that apply to a repository: the selected site, its
 * provider site and id, three site lists, and a selection state. The constructor copies each list.
 * The query methods filter these copies by site uuid, provider site class, provider kind and
 * visibility, and leave bugtraq-only sites out where asked. Equality compares sites and list
 * entries by uuid rather than by object.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProviderSelection
{
	/**
	 * Holds no sites and nothing selected; ProviderController returns it when the panel has no
	 * snapshot.
	 */
	public static ProviderSelection EMPTY = new ProviderSelection(null, null, null, List.of(), List.of(), List.of(),
		SelectionState.NONE_SELECTED_NONE_AVAILABLE);
	private final ProviderSite selectedSite;
	@NotNull private final List<ProviderSiteInfo> providerSiteInfos;
	@NotNull private final List<ProviderSiteInfo> configuredSites;
	@NotNull final List<ProviderSiteInfo> allSites;
	@NotNull private final SelectionState selectionState;
	@Nullable private final HostingType providerId;
	@Nullable private final ProviderSite providerSite;

	public ProviderSelection(@Nullable ProviderSite selectedSite, @Nullable ProviderSite providerSite, @Nullable HostingType providerId, @NotNull List<? extends ProviderSiteInfo> providerSiteInfos,
		@NotNull List<? extends ProviderSiteInfo> configuredSites, @NotNull List<? extends ProviderSiteInfo> allSites, @NotNull SelectionState selectionState)
	{
		this.selectedSite = selectedSite;
		this.providerSite = providerSite;
		// List.copyOf gives unmodifiable copies, so later changes to the caller's lists do not
		// reach this object; it throws NullPointerException on null elements.
		this.providerSiteInfos = List.copyOf(providerSiteInfos);
		this.configuredSites = List.copyOf(configuredSites);
		this.allSites = List.copyOf(allSites);
		this.selectionState = selectionState;
		this.providerId = providerId;
		// Sanity check: all infos share one provider
		Assertions.check(providerSiteInfos.stream().map(info -> info.getProvider()).collect(Collectors.toSet()).size() <= 1);
	}

	@Override
	public String toString()
	{
		return "ProviderSelection[" + "selectedSite=" + selectedSite + ", providerSite=" + providerSite + ", providerSiteInfos=" + providerSiteInfos + ", configuredSites=" + configuredSites +
			", allSites=" + allSites + ", selectionState=" + selectionState + ", providerId=" + providerId + ']';
	}

	@Override
	public boolean equals(Object o)
	{
		// providerId is not compared, so two selections that differ only in it are equal.
		if (o instanceof ProviderSelection other)
			return sameSite(selectedSite, other.selectedSite) && sameSite(providerSite, other.providerSite) && sameSiteInfos(providerSiteInfos, other.providerSiteInfos) &&
				sameSiteInfos(configuredSites, other.configuredSites) && sameSiteInfos(allSites, other.allSites) && selectionState == other.selectionState;
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(providerSite, selectionState);
	}

	public boolean isComplete()
	{
		return selectionState.isOneSelected();
	}

	/**
	 * Infos matching site and provider, optionally including bugtraq ones
	 */
	@NotNull
	public List<ProviderSiteInfo> getSiteInfos(boolean allowBugtraq)
	{
		// Both the selected site and its provider site are needed; if either is null the result is
		// empty.
		if (providerSite == null || selectedSite == null)
			return List.of();

		// The filters run in turn: the uuid must equal the selected site's uuid, the provider site
		// class must be the same as or a supertype of providerSite's class, and BUGTRAQ visibility
		// passes only when allowed. For example, with allowBugtraq false, an info with the right
		// uuid and class but BUGTRAQ visibility is dropped.
		return providerSiteInfos.stream(). //
			filter(info -> info.getUuid().equals(selectedSite.getUuid())). //
			filter(info -> info.getSiteContext().getProviderSite().getClass().isAssignableFrom(providerSite.getClass())). //
			filter(info -> allowBugtraq || info.getVisibility() != SiteVisibility.BUGTRAQ). //
			toList();
	}

	/**
	 * Unselected full sites by kind
	 */
	@NotNull
	public Set<ProviderSite> getFullSitesFor(HostingType provider)
	{
		// Keeps FULL sites of the given kind, maps them to provider sites, drops the selected site
		// by reference rather than by uuid, and collects the distinct rest.
		return allSites.stream(). //
			filter(info -> info.getVisibility() == SiteVisibility.FULL). //
			filter(info -> info.getProvider() == provider). //
			map(info -> info.getSiteContext().getProviderSite()). //
			filter(s -> s != selectedSite). //
			collect(Collectors.toSet());
	}

	@NotNull
	public List<ProviderSiteInfo> getConfiguredSites()
	{
		return this.configuredSites;
	}

	@NotNull
	public List<ProviderSiteInfo> getNonBugtraqSiteInfos()
	{
		return getSiteInfos(false);
	}

	public boolean isProviderOfType(Class type)
	{
		// False when providerSite is null, since isInstance returns false for null.
		return type.isInstance(providerSite);
	}

	/**
	 * Provider site of the selected site
	 */
	@Nullable
	public ProviderSite getProviderSite()
	{
		return providerSite;
	}

	public SelectionState getSelectionState()
	{
		return selectionState;
	}

	@Nullable
	public HostingType getProviderId()
	{
		return providerId;
	}

	@Nullable
	public RepositoryRef createContext(RepoId reference)
	{
		if (providerSite == null)
			return null;
		return new RepositoryRef(reference, providerSite);
	}

	/** Includes bugtraq sites */
	@NotNull
	public List<ProviderSiteInfo> getAllSites()
	{
		return getSites(true);
	}

	@NotNull
	public List<ProviderSiteInfo> getSites(boolean includeBugtraq)
	{
		// With bugtraq included, the stored unmodifiable list is returned as is; otherwise a new
		// filtered list is built on each call.
		return includeBugtraq ? allSites : allSites.stream().filter(info -> info.getVisibility() != SiteVisibility.BUGTRAQ).toList();
	}

	@Nullable
	public ProviderSite getSelectedSite()
	{
		return selectedSite;
	}

	/**
	 * Find configured provider info for reference.
	 */
	@Nullable
	public ProviderSiteInfo findSiteInfo(@NotNull RefStorage reference)
	{
		// Returns the first configured site, in list order, whose location site matches the
		// reference, or null when none does.
		return configuredSites.stream().filter(info -> UserIdentity.matches(info.getLocation().getSite(), reference)).findFirst().orElse(null);
	}

	private boolean sameSite(@Nullable ProviderSite first, @Nullable ProviderSite second)
	{
		// Two nulls count as equal and one null as unequal; otherwise the uuids decide.
		return first == null && second == null ? true : first == null || second == null ? false : first.getUuid().equals(second.getUuid());
	}

	private boolean sameSiteInfos(@Nullable List<ProviderSiteInfo> first, @Nullable List<ProviderSiteInfo> second)
	{
		// Compares uuid lists in order, so [a, b] and [b, a] are not equal.
		return first == null && second == null ? true : first == null || second == null ? false : Objects.equals(first.stream().map(info -> info.getUuid()).toList(), second.stream().map(info -> info.getUuid()).toList());
	}
}
