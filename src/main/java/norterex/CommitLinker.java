/*
 * Works out which hosting provider sites a repository's commits should link to, and stores or
 * clears those links through the task runner of AppServices. computeResolution gathers candidates
 * for five hosting types via collectCandidates, which walks each provider's site indexes through
 * buildCandidates to give every match a confidence level and, where possible, extra bugtraq
 * matches. The candidates are then ordered and deduplicated by confidence. From them it derives
 * the preselected matches and the definitive ones, and builds a ProviderSelection whose
 * SelectionState records how many sites are selected and available. applySelection, applyEntry and
 * linkSelection write a chosen result back, with storeLink and clearEntry doing the updates for
 * each location.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

/**
 * Helper methods for resolving and storing hosting provider links.
 */
public class CommitLinker
{
    /**
     * Receives only the debug message isCompatible writes when a site kind does not match the
     * hosting site's kind.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.provider");

    /**
     * Maps the repository's root location to the site's UUID, or to null when no site is given;
     * returns false, without touching the task runner, only when repo is null.
     */
    public static boolean linkSelection(@Nullable RepoRef repo, @Nullable ProviderSite site, @NotNull AppServices services)
    {
        if (repo == null)
            return false;

        services.getTaskRunner().mapRoot(repo.getLocation(), site != null ? site.getUuid() : null);
        return true;
    }

    /**
     * Keeps the entries of selection.allSites whose provider id equals the site's UUID and clears
     * all the others; every clear runs before any kept entry is stored, and the result is always
     * true.
     */
    public static boolean applySelection(@NotNull ProviderSite site, @NotNull ProviderSelection selection, @NotNull AppServices services)
    {
        // Clear all others
        List<ProviderSiteInfo> toKeep = new ArrayList<>();
        List<ProviderSiteInfo> toClear = new ArrayList<>();

        UUID uuid = site.getUuid();

        for (ProviderSiteInfo si : selection.allSites)
        {
            if (si.getProviderId().equals(uuid))
            {
                toKeep.add(si);
            }
            else
            {
                toClear.add(si);
            }
        }

        for (ProviderSiteInfo si : toClear)
            clearEntry(services, si);

        for (ProviderSiteInfo si : toKeep)
            storeLink(services, si.getLocation(), si.getSiteContext());

        return true;
    }

    /**
     * Stores one entry's link whatever provider it belongs to; always returns true.
     */
    public static boolean applyEntry(@NotNull ProviderSiteInfo info, @NotNull AppServices services)
    {
        storeLink(services, info.getLocation(), info.getSiteContext());
        return true;
    }

    /**
     * Links the entry's site location to the reference's id, which must be a ProviderEntry or the
     * cast throws ClassCastException; entries without a location are skipped without error.
     */
    private static void storeLink(@NotNull AppServices services, SiteEntry pvi, RepositoryRef ref)
    {
        Location loc = pvi.getSite().getLocation();
        if (loc != null)
            services.getTaskRunner().link(loc, (ProviderEntry) ref.getId());
    }

    /**
     * Resolves without diff stats, so buildCandidates never adds bugtraq matches on this path; a
     * null remotes argument returns the empty selection before any provider is queried.
     */
    @NotNull
    public static ProviderSelection select(@Nullable ServiceContext context, @NotNull AppContext appContext, @Nullable RemoteInfo remotes)
    {
        return remotes == null ? ProviderSelection.EMPTY : computeResolution(context, AppContextServices.of(appContext), null);
    }

    /**
     * Builds the selection in stages: no context or no preselected match gives EMPTY; a single
     * provider among the matches selects its first match; several providers fall back to the entry
     * recorded for the context provider's root, and any miss there yields a result with no
     * selection that still carries the definitive and full candidate lists.
     */
    @NotNull
    public static ProviderSelection computeResolution(@Nullable ServiceContext context, AppServices services, @Nullable DiffStats stats)
    {
        List<Candidate>   all = collectCandidates(context, services, stats, true);
        // Separate copy of the full candidate list, passed to every ProviderSelection as its last
        // list argument and searched later for the stored provider's candidate.
        List<Candidate>   starting = new ArrayList<>(all);
        List<Candidate>   matches = selectBestMatches(all);
        List<Candidate>   definitive = filterDefinitive(all);

        if (context == null || matches.isEmpty())
            return ProviderSelection.EMPTY;

        // Distinct site UUIDs across all candidates, used only to tell ONE_SELECTED_ONE_AVAILABLE
        // from ONE_SELECTED_MANY_AVAILABLE.
        Set<UUID> allSites = all.stream().map(j -> j.getSiteContext().getId().getUuid()).collect(Collectors.toSet());
        Set<UUID> providers = matches.stream().map(j -> j.getProviderId()).collect(Collectors.toSet());

        if (providers.isEmpty())
            return new ProviderSelection(null, null, null, List.of(), definitive, starting, SelectionState.NONE_SELECTED_NONE_AVAILABLE);

        // Example: matches from one site plus a bugtraq match on the same provider give one
        // provider id; if all candidates together span two site UUIDs the state is
        // ONE_SELECTED_MANY_AVAILABLE.
        if (providers.size() == 1)
        {
            UUID providerId = providers.iterator().next();
            // The first match for that provider supplies the selected id, used for both id
            // arguments, and the hosting type; all matches are passed on as the selected list.
            ProviderSiteInfo sel = matches.stream().filter(j -> j.getProviderId().equals(providerId)).findFirst().orElse(null);

            return new ProviderSelection(
                    Assertions.notNull(sel).getSiteContext().getId(),
                    Assertions.notNull(sel).getSiteContext().getId(),
                    sel.getHostingType(),
                    matches,
                    definitive,
                    starting,
                    allSites.size() > 1 ? SelectionState.ONE_SELECTED_MANY_AVAILABLE : SelectionState.ONE_SELECTED_ONE_AVAILABLE);
        }

        // With several providers nothing is chosen yet; the state only records whether more than
        // one definitive candidate exists.
        SelectionState state = definitive.size() > 1
                ? SelectionState.MANY_SELECTED_MANY_AVAILABLE
                : SelectionState.NONE_SELECTED_MANY_AVAILABLE;

        // Looks up the provider entry recorded for the context provider's root location; without
        // one, or when it is not among the matches, no site is selected.
        ProviderEntry providerEntry = services.getTaskRunner().findByRoot(context.getProvider().getLocation());
        if (providerEntry == null)
            return new ProviderSelection(null, null, null, List.of(), definitive, starting, state);

        if (!matches.stream().anyMatch(j -> j.getProviderId().equals(providerEntry.getUuid())))
            return new ProviderSelection(null, null, null, List.of(), definitive, starting, state);

        // The chosen candidate is searched in the full starting list, not only in matches, by the
        // UUID of the entry's site; the selected list is then the definitive candidates sharing
        // its hosting type.
        ProviderSiteInfo sel = starting.stream().filter(j -> j.getProviderId().equals(providerEntry.getSite().getUuid())).findFirst().orElse(null);
        if (sel == null)
            return new ProviderSelection(null, null, null, List.of(), definitive, starting, state);

        return new ProviderSelection(
                sel.getSiteContext().getId(),
                sel.getSiteContext().getId(),
                sel.getHostingType(),
                definitive.stream().filter(j -> j.getHostingType().equals(sel.getHostingType())).toList(),
                definitive,
                starting,
                SelectionState.ONE_SELECTED_MANY_AVAILABLE);
    }

    /**
     * Picks FULL candidates at the highest confidence level that has any, walking ConfidenceLevel
     * values from last to first, then adds BUGTRAQ candidates and LOW FULL candidates whose site
     * UUID belongs to one of the picked providers. Example: with one HIGH candidate and one LOW
     * candidate on the same site UUID, both are returned; if no FULL candidate exists the result
     * is empty, because the provider set stays empty.
     */
    @NotNull
    private static List<Candidate> selectBestMatches(@NotNull List<Candidate> candidates)
    {
        // -- Select matches for one single provider (the best, with the highest confidence): these will be 'preselected'
        List<Candidate> selection = new ArrayList<>();

        for (ConfidenceLevel level : List.of(ConfidenceLevel.values()).reversed())
        {
            // -- All providers with this confidence
            List<Candidate> filtered = candidates.stream().filter(l -> l.visibility == SiteVisibility.FULL && l.confidence.equals(level)).toList();
            selection.addAll(filtered);

            // Stops at the first level that yields anything, so lower levels enter only through
            // the two additions below.
            if (!selection.isEmpty())
                break;
        }

        Set<UUID> providerId = selection.stream().map(j -> j.getProviderId()).collect(Collectors.toSet());

        // -- Add any bugtraq matches on same provider
        selection.addAll(candidates.stream().filter(l -> l.visibility == SiteVisibility.BUGTRAQ && providerId.contains(l.site.getId().getUuid())).toList());

        // -- Add any low-confidence matches on same provider
        selection.addAll(candidates.stream().filter(l -> l.visibility == SiteVisibility.FULL && l.confidence == ConfidenceLevel.LOW && providerId.contains(l.site.getId().getUuid())).toList());

        // -- These are the matches that will be pre-selected
        return Lists.distinct(selection);
    }

    /**
     * Fresh mutable list of FULL candidates at DEFINITIVE confidence; candidates with BUGTRAQ
     * visibility are left out.
     */
    @NotNull
    private static List<Candidate> filterDefinitive(List<Candidate> candidates)
    {
        // Select matches with definitive confidence
        return new ArrayList<>(candidates.stream().filter(l -> l.visibility == SiteVisibility.FULL && l.confidence.equals(ConfidenceLevel.DEFINITIVE)).toList());
    }

    /**
     * Gathers raw candidates for GitHub, GitLab, Bitbucket, Azure and Stash, then keeps them level
     * by level from highest confidence down, dropping a candidate when its site UUID equals a kept
     * candidate's provider id and its hosting type and path are equal too.
     */
    @NotNull
    private static List<Candidate> collectCandidates(@Nullable ServiceContext context, @NotNull AppServices services, @Nullable DiffStats stats, boolean filterMultiProviderMatches)
    {
        List<Candidate> candidates = new ArrayList<>();

        // Returns before any provider is queried; of the five collection calls below, only GitHub
        // and GitLab pass a sub-path factory and a root-URL resolver, so only they can yield
        // bugtraq matches.
        if (context == null)
            return List.of();

        // -- Collect all GitHub entries for all remotes
        collectFromProvider(services, HostingType.github, Format.PROVIDER, new ArrayList<>(GitHubResolver.openRepository(context, services)), GitHubResolver.commitUrlBuilder, GitHubResolver.features, candidates, CredentialFactory::fromSubPath, site -> GitHubConfig.adapt((GitHubConfig) site), stats);

        // -- Collect all GitLab entries for all remotes
        collectFromProvider(services, HostingType.gitlab, GitLabNames.GITLAB_NAMES, new ArrayList<>(GitLabResolver.openRepository(context, services)), GitLabResolver.commitUrlBuilder, GitLabResolver.features, candidates, GitLabConfiguration::byRepositoryPath, site -> GitLabSite.getSiteUrl(site), stats);

        // -- Collect all BitBucket entries for all remotes
        collectFromProvider(services, HostingType.bitbucket, BitbucketHosting.PROVIDER, BitbucketResolver.openRepository(context, services), BitbucketResolver.commitUrlBuilder, BitbucketResolver.features, candidates, null, null, stats);

        // -- Collect all Azure entries for all remotes
        collectFromProvider(services, HostingType.azure, AzureHosting.PROVIDER, Nullables.mapOrDefault(AzureDevOpsHost.openRepository(context, services), List::<SiteIndex>of, List.<SiteIndex>of()), AzureDevOpsHost.commitUrlBuilder, AzureDevOpsHost.features, candidates, null, null, stats);

        // -- Collect all Stash entries for all remotes
        collectFromProvider(services, HostingType.stasha, StashHosting.PROVIDER, StashHost.openRepository(context, services), StashHost.commitUrlBuilder, StashHost.features, candidates, null, null, stats);

        // Site names already handled; read only when filterMultiProviderMatches is false, where a
        // name seen at a higher level, or one that gave exactly one unique match, is skipped.
        Set<String> preSelected = new HashSet<>();

        List<Candidate> selected = new ArrayList<>();

        // -- Order by confidence and add to the list
        Map<ConfidenceLevel, List<Candidate>> grouped = candidates.stream().collect(Collectors.groupingBy(l -> l.confidence));

        // Enum keys are sorted in declaration order and then reversed, so the last-declared level
        // is processed first.
        for (ConfidenceLevel confidence : grouped.keySet().stream().sorted().toList().reversed()) // Highest to lowest
        {
            Map<String, List<Candidate>> map = grouped.get(confidence).stream().collect(Collectors.groupingBy(l -> l.site.getSite().getName()));

            // Within one level, site names with fewer candidates go first, so their candidates
            // claim a provider, type and path before larger groups do.
            for (var siteMatches : map.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getValue().size())).toList()) // Lowest matches first
            {
                if (!filterMultiProviderMatches && preSelected.contains(siteMatches.getKey()))
                    continue;

                int uniqueMatchCount = 0;

                for (Candidate source : siteMatches.getValue())
                {
                    // Example: a HIGH and a LOW candidate with the same provider, hosting type and
                    // path; the HIGH one is added in the earlier pass and the LOW one is skipped
                    // here.
                    if (selected.stream().anyMatch(sel -> sel.getProviderId().equals(source.site.getId().getUuid()) && sel.getHostingType().equals(source.hostingType) && sel.getPath().equals(source.path)))
                        continue;

                    selected.add(source);

                    uniqueMatchCount++;
                }

                // A site name that contributed exactly one new candidate is marked; after the loop
                // every name at this level is marked anyway.
                if (uniqueMatchCount == 1)
                    preSelected.add(siteMatches.getKey());
            }

            preSelected.addAll(map.keySet());
        }

        return selected;
    }

    /**
     * Runs collectFromCommit for each site index of one hosting type, appending to the shared
     * candidates list.
     */
    private static void collectFromProvider
        (
                @NotNull AppServices services,
                @NotNull HostingType hostingType,
                @NotNull Provider provider,
                @NotNull List<SiteIndex> siteIndexes,
                @NotNull CommitUrlFactory urlFactory,
                @NotNull LinkFactory linkFactory,
                @NotNull List<Candidate> candidates,
                SubPathIdFactory configFactory,
                @Nullable RootUrlResolver rootUrlResolver,
                @Nullable DiffStats stats
            )
    {
        for (SiteIndex siteIndex : siteIndexes)
            collectFromCommit(services, hostingType, provider, siteIndex, urlFactory, linkFactory, candidates, configFactory, rootUrlResolver, stats);
    }

    /**
     * Null indexes are skipped; each Match becomes a Candidate tagged with the hosting type and
     * factories, with BUGTRAQ visibility when it came from a diff-entry link and FULL otherwise.
     */
    private static void collectFromCommit
        (
                @NotNull AppServices services,
                @NotNull HostingType hostingType,
                @NotNull Provider provider,
                @Nullable SiteIndex siteIndex,
                @NotNull CommitUrlFactory urlFactory,
                @NotNull LinkFactory linkFactory,
                @NotNull List<Candidate> candidates,
                @Nullable SubPathIdFactory idFactory,
                @Nullable RootUrlResolver rootUrlResolver,
                @Nullable DiffStats diffStats
            )
    {
        if (siteIndex == null)
            return;

        for (Match match : buildCandidates(siteIndex, services.getTaskRunner(), idFactory, rootUrlResolver, diffStats))
        {
            candidates.add(new Candidate(hostingType, provider, match.getRef().getSite().getLocation(), match.getSite(), siteIndex, match.getRef(), match.getConfidence(), urlFactory, linkFactory, match.bugtraq ? SiteVisibility.BUGTRAQ : SiteVisibility.FULL));
        }
    }

    /**
     * Produces one Match per SiteMatch of each located SiteEntry, plus bugtraq matches when stats,
     * a root-URL resolver and a sub-path factory are all present.
     */
    @NotNull
    private static List<Match> buildCandidates
        (
                @NotNull SiteIndex siteIndex,
                @NotNull HostingProviders hostingFactory,
                @Nullable SubPathIdFactory bugtraqFactory,
                @Nullable RootUrlResolver rootUrlResolver,
                @Nullable DiffStats stats
        )
    {
        List<Match> lst = new ArrayList<>();

        // Build list of potential matches
        for (SiteEntry pvi : siteIndex.getSites().stream().filter(p -> p.getSite().getLocation() != null).toList())
        {
            Location location = pvi.getSite().getLocation();
            if (location == null)
                continue;

            // -- This is the hosting site that the site itself lives on
            ProviderEntry hostingSite = hostingFactory.findByUrl(location);

            for (SiteMatch sm : pvi.getSites())
            {
                // Example of the rule below: a hosting site with the same UUID whose kind equals
                // every site kind gives DEFINITIVE; the same UUID with a kind mismatch gives LOW;
                // no hosting site with a URL-specific match gives HIGH, which can never replace
                // DEFINITIVE because that needs a hosting site.
                ConfidenceLevel confidence;

                // -- Confidence is 'DEFINITIVE' if there's a match between the site and its hosting site and they have the same provider
                if (hostingSite != null &&
                        hostingSite.getUuid().equals(sm.site.getUuid()) &&
                        isCompatible(pvi, hostingSite))
                {
                    confidence = ConfidenceLevel.DEFINITIVE;
                }
                else
                    confidence = ConfidenceLevel.LOW;

                // -- It's high confidence if there's no hosting site and it's a URL-specific match
                if (hostingSite == null && sm.urlSpecific)
                    confidence = ConfidenceLevel.HIGH;

                lst.add(new Match(new RepositoryRef(pvi.getId(), sm.site), pvi, confidence, false));

                if (stats != null && rootUrlResolver != null && bugtraqFactory != null) // -- Collect any links from the site
                {
                    Location rootUrl = rootUrlResolver.getRootUrl(sm.site);
                    // Skips only the bugtraq step for this match, since the plain match was
                    // already added.
                    if (rootUrl == null)
                        continue;

                    // -- Add any bugtraq matches
                    for (RepoId id : findBugtraqIds(rootUrl, stats, bugtraqFactory))
                    {
                        // A bugtraq id resolved under the entry's own location links to the
                        // provider found there, otherwise to the current match's site.
                        ProviderEntry bugtracSite = hostingFactory.findByUrl(Location.resolve(location, id.getCanonicalPath()));
                        if (bugtracSite != null)
                            lst.add(new Match(new RepositoryRef(id, bugtracSite), pvi, ConfidenceLevel.BUGTRAQ, true));
                        else
                            lst.add(new Match(new RepositoryRef(id, sm.site), pvi, ConfidenceLevel.BUGTRAQ, true));
                    }
                }
            }
        }

        return lst;
    }

    /**
     * Turns each diff entry URL lying under rootPath into a repository id via the factory; URLs
     * outside the root and sub-paths the factory rejects add nothing, so the list may be empty or
     * hold repeats.
     */
    private static List<RepoId> findBugtraqIds(Location rootPath, DiffStats stats, SubPathIdFactory factory)
    {
        List<RepoId> ids = new ArrayList<>();

        for (DiffGroup grp : stats.getGroups())
        {
            for (DiffEntry e : grp.getEntries())
            {
                ContextRef connectionPath = Location.relativize(rootPath, Location.parse(e.getUrl()));
                if (connectionPath == null)
                    continue;

                RepoId id = factory.createIdFromSubPath(connectionPath);
                if (id != null)
                    ids.add(id);
            }
        }

        return ids;
    }

    /**
     * True only when every site of the entry has the hosting site's kind; Objects.equals treats
     * two null kinds as equal, and an entry with no sites is compatible. The first mismatch is
     * logged and ends the check.
     */
    private static boolean isCompatible(@NotNull SiteEntry pvi, @NotNull ProviderEntry hostingSite)
    {
        String providerType = hostingSite.getKind();
        String siteType;

        for (SiteMatch sm : pvi.getSites())
        {
            siteType = sm.site.getKind();
            if (!Objects.equals(siteType, providerType))
            {
                LOG.debug(hostingSite.getName() + " (" + providerType + ") is not compatible with " + siteType);
                return false;
            }
        }

        return true;
    }

    /**
     * Clears the mapping for the entry's site location by mapping it to null; entries without a
     * location are left alone.
     */
    private static void clearEntry(AppServices services, @NotNull ProviderSiteInfo si)
    {
        var location = si.getLocation().getSite().getLocation();
        if (location != null)
            services.getTaskRunner().mapUrl(location, null);
    }
}
