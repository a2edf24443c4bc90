/*
 * Works out which anchors the log graph starts from and which commits and refs it shows for a
 * CommitId snapshot. fillRefMap builds a fresh AnchorMap linking HEAD, additional commits,
 * branches, stashes, remotes and categories to commits and related anchors. computeRoots turns the
 * stored primary and secondary filters into roots, and updateRoots or setRoots prunes them into
 * currentRoots. updateVisibleRoots then turns currentRoots into visible commit ids and refs,
 * rewriting currentRoots with negations on the way. currentRoots must be set by updateRoots or
 * setRoots before it is read.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogRootManager
{
  private static final Logger log = LoggerFactory.getLogger( "norterex.log.root" );
  /**
   * Checked together with the repository's include-tracked-branches preference; both must be true
   * before HEAD is also mapped to its upstream commit.
   */
  private static final BooleanProperty includeTrackedBranchProp = new IncludeTrackedBranchSetting();
  /**
   * When true, OTHER_REFS is added to the visible roots whatever currentRoots holds.
   */
  private static final BooleanProperty showOtherRefsProp = new ShowOtherRefsProp();

  /**
   * Fired only by setRoots when the pruned roots differ; updateRoots and updateVisibleRoots change
   * currentRoots without firing it.
   */
  private final ChoiceState rootsEvents;
  /**
   * Fired when addAdditionalRoot or removeAdditionalRoot actually changes the set;
   * registerAdditionalRoot adds without firing.
   */
  private final ChoiceState additionalRootsEvents;
  /**
   * Commit ids that fillRefMap maps as CommitAnchors under COMMITS.
   */
  private final Set additionalRoots;
  /**
   * Anchors whose URIs updateVisibleRoots always treats as known; starts with RefAnchor.DEFAULT
   * only.
   */
  private final Set baseAnchors;
  private final RepositoryPreferences preferences;
  private final boolean includeRecyclableCommits;
  /**
   * Called by fillRefMap after HEAD and before branches, so any anchor it fills with commits
   * causes the branch with that anchor to be skipped later.
   */
  private final ChangeHandler extraRootsBuilder;
  @NotNull
  private final RefNameFilter refFilter;
  private final boolean includeHead;

  /**
   * When non-null, used by computeRoots instead of selecting roots from the primary filter.
   */
  @Nullable
  private final RefSet fixedRoots;
  /**
   * Null until updateRoots or setRoots runs; updateVisibleRoots also replaces it.
   */
  private RefSet currentRoots;

  /**
   * Stores the current roots in the repository's log root settings, split into primary roots and
   * stash roots. Recyclable commits, commits and commit anchors are skipped.
   *
   * @param keepSecondaryRoots true to keep the stored secondary (stash) filter and only update the primary one
   */
  public static void applyRootsToSettings(
      LogGraphRefresher logController,
      LogRootManager logRoots,
      LogModelProvider logModel,
      boolean keepSecondaryRoots )
  {
    final CommitId commitId = logController.getCurrentLog();
    final RefSet roots = logRoots.getCurrentRoots();

    final Set primaryRoots = new HashSet();
    final Set secondaryRoots = new HashSet();
    for( Anchor anchor : roots.getAnchors() )
    {
      // Classify by the negated target but store the anchor as is, so NegatedRef(STASHES) lands in
      // the secondary set still negated.
      final Anchor missedAnchor = anchor instanceof NegatedRef ? ((NegatedRef)anchor).getAnchor() : anchor;
      // Commit anchors and the commit categories are not persisted; computeRoots itself adds the
      // extra root's CommitAnchor and, with includeRecyclableCommits, the negated
      // RECYCLABLE_COMMITS.
      if( missedAnchor == LogRefCategory.RECYCLABLE_COMMITS
          || missedAnchor == LogRefCategory.COMMITS
          || missedAnchor instanceof CommitAnchor )
      {
        continue;
      }

      // Stash anchors and stash categories go to the secondary filter, which computeRoots reads
      // back only when includeRecyclableCommits is set; e.g. NegatedRef(STASHES) is secondary, a
      // branch RefAnchor primary.
      if( missedAnchor instanceof StashRef )
        secondaryRoots.add( anchor );
      else if( missedAnchor instanceof LogRefCategory && ((LogRefCategory)missedAnchor)
          .isStashCategory() )
        secondaryRoots.add( anchor );
      else
        primaryRoots.add( anchor );
    }

    // Update new settings
    final LogRootSettings logRootSettings = logModel.getLogRootSettings( commitId.getRepoKey() );
    logRootSettings.setRoots(
        RefSet.toFilter( RefSet.of( primaryRoots ) ),

        // Keep the stored secondary (stash) filter, if requested
        keepSecondaryRoots ? logRootSettings.getSecondaryFilter() : RefSet.toFilter( RefSet.of( secondaryRoots ) ) );
  }

  /**
   * Leaves currentRoots null. extraRootsBuilder and refFilter feed fillRefMap; fixedRoots
   * overrides filter selection in computeRoots.
   */
  public LogRootManager(
      final RepositoryPreferences preferences,
      final boolean includeRecyclableCommits,
      @NotNull final ChangeHandler extraRootsBuilder,
      @NotNull final RefNameFilter refFilter,
      final boolean includeHead,
      @Nullable final RefSet fixedRoots )
  {
    rootsEvents = new ChoiceState();
    additionalRootsEvents = new ChoiceState();

    this.fixedRoots = fixedRoots;
    this.additionalRoots = new HashSet();
    this.baseAnchors = new HashSet( Collections.singleton( RefAnchor.DEFAULT ) );
    this.preferences = preferences;
    this.includeRecyclableCommits = includeRecyclableCommits;
    this.extraRootsBuilder = extraRootsBuilder;
    this.refFilter = refFilter;
    this.includeHead = includeHead;
  }

  /**
   * Only the inclusive RECYCLABLE_COMMITS counts; the NegatedRef that computeRoots adds does not
   * make this true.
   */
  public boolean hasRecyclableCommits()
  {
    return getCurrentRoots().getAnchors().contains( LogRefCategory.RECYCLABLE_COMMITS );
  }

  /**
   * With a null log the ref map is null, updateVisibleRoots returns early and both sets stay
   * empty. Index ids come from the branch head, whereas computeRefs uses the head id.
   */
  synchronized public LogContent computeLogModel( @Nullable final CommitId currentLog )
  {
    final AnchorMap refMap = currentLog != null ? buildRefMap( currentLog ) : null;

    final Set commitIds = new HashSet();
    final Set refs = new HashSet();
    updateVisibleRoots( currentLog, refMap, commitIds, refs );
    final Set indexIds = Lists.setOf( currentLog != null ? currentLog.getBranchHead() : null );

    return new LogContent( commitIds, indexIds, refs );
  }

  @NotNull
  synchronized public LogRefs computeRefs( @NotNull final CommitId currentLog )
  {
    final Set commitIds = new HashSet();
    final Set refs = new HashSet();
    updateVisibleRoots( currentLog, buildRefMap( currentLog ), commitIds, refs );
    return new LogRefs( commitIds, Lists.setOf( currentLog.getHeadId() ), refs );
  }

  /**
   * A new map on every call, built from the snapshot and the additional roots as they are at that
   * moment; nothing is cached.
   */
  @NotNull
  synchronized public AnchorMap buildRefMap( @NotNull final CommitId currentLog )
  {
    final AnchorMap refMap = new AnchorMap();
    fillRefMap( currentLog, refMap );
    return refMap;
  }

  /**
   * Recomputes roots from the stored settings, adds dropAsAdditionalRoot and keeps it visible
   * during pruning; a null log empties the roots. No rootsEvents fire here.
   */
  synchronized public void updateRoots(
      @Nullable final CommitId currentLog,
      @NotNull final LogRootSettings rootSettings,
      @Nullable final Anchor dropAsAdditionalRoot )
  {
    if( currentLog != null )
    {
      RefSet currentRefs = computeRoots( currentLog, rootSettings );

      RefSet newRoots;
      AnchorMap refMap = buildRefMap( currentLog );
      // Example: roots {HEAD, NegatedRef(OTHER_REFS)} with a dropped RefAnchor for feature/x
      // become {HEAD, NegatedRef(OTHER_REFS), feature/x}.
      if( dropAsAdditionalRoot != null )
        newRoots = RefSet
            .of( Lists.union( currentRefs.getAnchors(), Collections.singleton( dropAsAdditionalRoot ) ) );
      else
        newRoots = currentRefs;

      // Passing the dropped anchor as forced visible lets pruneRoots remove a negation whose
      // target relates to it, so the new root is not hidden by an existing exclusion.
      newRoots = pruneRoots( newRoots, refMap, Collections.singleton( dropAsAdditionalRoot ) );

      currentRoots = newRoots;
    }
    else
      currentRoots = RefSet.EMPTY;
  }

  @NotNull
  synchronized public RefSet getCurrentRoots()
  {
    final RefSet result = Assertions.notNull( currentRoots );
    return result;
  }

  /**
   * Without a log the roots are stored unpruned. Equal pruned roots return early, so a repeated
   * call fires no event and logs nothing.
   */
  synchronized public void setRoots(
      @NotNull final RefSet roots,
      @Nullable final CommitId currentLog,
      @NotNull final Set forceVisibleAnchors )
  {
    final AnchorMap refMap = currentLog != null ? buildRefMap( currentLog ) : null;
    final RefSet prunedRoots = pruneRoots( roots, refMap, forceVisibleAnchors );
    if( Objects.equals( currentRoots, prunedRoots ) )
      return;

    currentRoots = prunedRoots;
    rootsEvents.fire( this );

    if( log.isDebugEnabled() )
      log.debug( "New roots: " + prunedRoots + ";forceVisibleAnchors=" + forceVisibleAnchors + ";additionalAnchors=" + additionalRoots );
  }

  synchronized public Set getAdditionalRoots()
  {
    // A copy, so callers and fillRefMap iterate a snapshot that later add or remove calls do not
    // change.
    return new HashSet( additionalRoots );
  }

  synchronized public void addAdditionalRoot( @NotNull final ObjectId objectId )
  {
    // A duplicate id is a no-op: no event, no log.
    if( additionalRoots.add( objectId ) )
    {
      additionalRootsEvents.fire( this );
      log.info( "Adding additional root " + objectId + ". allRoots=" + additionalRoots + ";currentRoots=" + currentRoots );
    }
  }

  synchronized public void removeAdditionalRoot( @NotNull final ObjectId objectId )
  {
    if( !additionalRoots.remove( objectId ) )
      return;

    log.info( "Removing additional root " + objectId + ". allRoots=" + additionalRoots + ";currentRoots=" + currentRoots );
    additionalRootsEvents.fire( this );
  }

  public void addRootsListener( @NotNull final SourceChangeListener listener )
  {
    rootsEvents.add( listener );
  }

  public void removeRootsListener( @NotNull final SourceChangeListener listener )
  {
    rootsEvents.remove( listener );
  }

  public void addAdditionalRootsListener( @NotNull final SourceChangeListener listener )
  {
    additionalRootsEvents.add( listener );
  }

  public void removeAdditionalRootsListener( @NotNull final SourceChangeListener listener )
  {
    additionalRootsEvents.remove( listener );
  }

  /**
   * Example: no fixedRoots, primary filter picks {main}; includeHead adds HEAD, extra root e adds
   * CommitAnchor(e), and includeRecyclableCommits merges the secondary selection and swaps
   * RECYCLABLE_COMMITS and COMMITS for NegatedRef(RECYCLABLE_COMMITS).
   */
  @NotNull
  private RefSet computeRoots(
      @NotNull final CommitId currentLog,
      final LogRootSettings rootSettings )
  {
    RefSet result;
    // Built before the extra root is registered, so this map has no CommitAnchor for it; that
    // anchor is added directly below instead.
    AnchorMap refMap = buildRefMap( currentLog );

    if( fixedRoots != null )
      result = fixedRoots;
    else
      result = selectRoots( refMap, rootSettings.getPrimaryFilter() );
    Set anchors = new HashSet( result.getAnchors() );

    if( includeHead )
      anchors.add( new RefAnchor( Branch.HEAD ) );

    // If an additional root is set, make sure its commit is reachable
    ObjectId extraRoot = currentLog.getExtraRoot();
    if( extraRoot != null )
    {
      // Stays in additionalRoots for later ref maps, without firing additionalRootsEvents.
      registerAdditionalRoot( extraRoot );
      anchors.add( CommitAnchor.of( extraRoot ) );
    }

    if( includeRecyclableCommits )
    {
      final RefSet recyclableRefs = selectRoots( refMap, rootSettings.getSecondaryFilter() );
      anchors.addAll( recyclableRefs.getAnchors() );

      // Remove inclusive category anchors and add a negated one
      anchors.remove( LogRefCategory.RECYCLABLE_COMMITS );
      anchors.remove( LogRefCategory.COMMITS );
      anchors.add( new NegatedRef( LogRefCategory.RECYCLABLE_COMMITS ) );
    }

    // E.g. with includeHead off and both filters selecting nothing, only
    // NegatedRef(RECYCLABLE_COMMITS) remains, and HEAD is then added beside it.
    boolean hasInclusiveRoots = false;
    for( Iterator iterator = anchors.iterator(); iterator.hasNext();)
    {
      Anchor anchor = (Anchor)iterator.next();
      if( !(anchor instanceof NegatedRef) )
      {
        hasInclusiveRoots = true;
        break;
      }
    }

    // If there are only negated anchors, add HEAD as inclusive root
    if( !hasInclusiveRoots )
      anchors.add( new RefAnchor( Branch.HEAD ) );

    result = RefSet.of( anchors );
    return result;
  }

  /**
   * Order matters: additional commits, then HEAD, then extraRootsBuilder, then branches, stashes
   * and remotes. A branch whose anchor already has commits is skipped, so earlier entries win.
   */
  private void fillRefMap(
      @NotNull final CommitId currentLog,
      @NotNull final AnchorMap refMap )
  {
    final Map refHeads = currentLog.getRefIds();

    for( ObjectId additionalRoot : (Set<ObjectId>)getAdditionalRoots() )
    {
      refMap.add( CommitAnchor.of( additionalRoot ), additionalRoot, LogRefCategory.COMMITS, null );
    }

    final BranchMap branchMap = currentLog.getBranchMap();
    boolean includeTrackedBranches = preferences.getIncludeTrackedBranches();
    final ObjectId headId = currentLog.getHeadCommit();
    final ObjectId branchHead = currentLog.getBranchHead();
    // HEAD is mapped only when both the head commit and the branch head are known; it then maps to
    // the head commit and, with tracking on, also to the upstream's commit.
    if( headId != null && branchHead != null )
    {
      final Anchor headAnchor = new RefAnchor( Branch.HEAD );
      refMap.add( headAnchor, headId, null, Branch.HEAD );

      if( includeTrackedBranches && includeTrackedBranchProp.getValue() )
      {
        // Include the HEAD's tracked branch
        Branch trackedBranch = branchMap.getUpstream( branchMap.getLocalBranch() );
        ObjectId headRefId = trackedBranch != null ? (ObjectId)refHeads.get( trackedBranch ) : null;
        if( headRefId != null )
        {
          refMap.add( headAnchor, headRefId, trackedBranch );
        }
      }
    }

    extraRootsBuilder.process( currentLog, refMap );

    refMap.add( LogRefCategory.LOCAL_BRANCHES );
    BranchPrefixes prefixes = currentLog.getPrefixes();
    final Map remote2Anchor = new HashMap();

    Set branches = new HashSet( refHeads.keySet() );
    // DETACHED is dropped so it never gets a branch anchor.
    branches.remove( Branch.DETACHED );
    for( Branch branch : (Set<Branch>)branches )
    {
      // A null result skips the ref; otherwise refInfo.first is the kind and refInfo.second is
      // read as the remote identity for remote anchors.
      BaseInfo refInfo = FlowRefKind
          .resolve(
              branch,
              refFilter,
              prefixes,
              currentLog.getRefStorage().getRemoteInfo(),
              currentLog.getGeneration().getConfig().getDepthLimit() );
      if( refInfo == null )
        continue;

      final ObjectId commitId = (ObjectId)refHeads.get( branch );
      Anchor anchor = RefAnchor.of( branch );
      // Already filled, e.g. by extraRootsBuilder, so this ref is not added a second time.
      if( refMap.getCommits( anchor ).size() > 0 )
        continue;

      Anchor satelliteAnchor = null;
      boolean addHeaderCategory = false;
      LogRefCategory headerCategory = null;
      // BRANCH gets header handling but no category; flow kinds, local branches and subtrees get
      // their category; local tags, meta and other refs a satellite category; anything else must
      // be REMOTE and gets its remote's anchor.
      FlowRefKind kind = (FlowRefKind)refInfo.first;
      if( kind == FlowRefKind.BRANCH )
      {
        addHeaderCategory = true;
      }
      else if( kind == FlowRefKind.FEATURE )
      {
        addHeaderCategory = true;
        headerCategory = LogRefCategory.FEATURES;
      }
      else if( kind == FlowRefKind.HOTFIX )
      {
        addHeaderCategory = true;
        headerCategory = LogRefCategory.HOTFIXES;
      }
      else if( kind == FlowRefKind.RELEASE )
      {
        addHeaderCategory = true;
        headerCategory = LogRefCategory.RELEASES;
      }
      else if( kind == FlowRefKind.SUPPORT )
      {
        addHeaderCategory = true;
        headerCategory = LogRefCategory.SUPPORTS;
      }
      else if( kind == FlowRefKind.LOCAL_BRANCH )
      {
        addHeaderCategory = true;
        headerCategory = LogRefCategory.LOCAL_BRANCHES;
      }
      else if( kind == FlowRefKind.SUBTREE )
      {
        addHeaderCategory = true;
        headerCategory = LogRefCategory.SUBTREES;
      }
      else if( kind == FlowRefKind.LOCAL_TAG )
      {
        satelliteAnchor = LogRefCategory.LOCAL_TAGS;
      }
      else if( kind == FlowRefKind.META )
      {
        satelliteAnchor = LogRefCategory.META_REFS;
      }
      else if( kind == FlowRefKind.OTHER )
      {
        satelliteAnchor = LogRefCategory.OTHER_REFS;
      }
      else
      {
        Assertions.isTrue( kind == FlowRefKind.REMOTE );
        satelliteAnchor = resolveRemoteRef( branch, refInfo, satelliteAnchor, remote2Anchor );
      }

      // A remote branch with a downstream tracker always gets its remote's anchor; otherwise a
      // header category replaces the satellite. E.g. a remote FEATURE ref without tracker ends
      // under FEATURES, while a REMOTE kind keeps the anchor set above since it has no header
      // category.
      if( branch.isRemote() && branchMap.hasDownstream( branch ) )
      {
        // Use remote anchor only for remote branches with downstream tracker
        satelliteAnchor = resolveRemoteRef( branch, refInfo, satelliteAnchor, remote2Anchor );
      }
      else if( headerCategory != null )
        satelliteAnchor = headerCategory;

      refMap.add( anchor, commitId, satelliteAnchor, branch );

      // Only for header kinds with tracking on: the upstream's commit joins this branch's anchor,
      // and its category's too, so it shows alongside the branch.
      if( addHeaderCategory && branch.isTracked() && includeTrackedBranches )
      {
        Branch trackedBranch = branchMap.getUpstream( branch );
        if( trackedBranch != null )
        {
          ObjectId trackedCommitId = trackedBranch != null ? (ObjectId)refHeads.get( trackedBranch ) : null;
          if( trackedCommitId != null )
          {
            refMap.add( anchor, trackedCommitId, trackedBranch );

            // Branch is in a given category, add also tracked branch to the category
            if( headerCategory != null )
              refMap.add( headerCategory, trackedCommitId, trackedBranch );
          }
        }
      }
    }

    refMap.add( LogRefCategory.STASHES );
    // Each stash becomes a StashRef under STASHES, keyed by its commit id.
    final NamedRevisions namedRevisions = currentLog.getNamedRevisions();
    for( Iterator iterator1 = namedRevisions.getCommitIds().iterator(); iterator1.hasNext();)
    {
      final ObjectId commitId = (ObjectId)iterator1.next();
      final NamedRevision stash = namedRevisions.getNamedRevision( commitId );
      refMap
          .add( StashRef.fromStash( Assertions.notNull( stash ) ), commitId, LogRefCategory.STASHES, null );
    }

    // remote2Anchor is shared with resolveRemoteRef, so a remote already given an anchor for its
    // branches reuses it; any other remote gets a new RemoteAnchor registered here.
    refMap.add( LogRefCategory.SUBTREES );
    List remoteRefs = currentLog.getRefStorage().getRemoteInfo().getRemoteRefs();
    for( Iterator iterator = remoteRefs.iterator(); iterator.hasNext();)
    {
      RefStorage storage = (RefStorage)iterator.next();
      UserIdentity remote = storage.getIdentity();
      RemoteAnchor anchor = (RemoteAnchor)remote2Anchor.get( remote );
      if( anchor != null )
        continue;

      anchor = new RemoteAnchor( remote );
      remote2Anchor.put( remote, anchor );
      refMap.add( anchor );
    }

    // Registered with no commits; collectVisibleRefs takes its commits from the snapshot's
    // recyclable commits instead.
    refMap.add( LogRefCategory.RECYCLABLE_COMMITS );
  }

  @NotNull
  private Set collectVisibleRefs(
      @NotNull final RefSet roots,
      @NotNull final CommitId commitId,
      @NotNull final AnchorMap refMap )
  {
    // Union of the commits the map holds for each root anchor, plus the snapshot's recyclable
    // commits when RECYCLABLE_COMMITS is an inclusive root.
    final Set currentIds = new HashSet();
    // LogRefCategory.RECYCLABLE_COMMITS is inclusive category!
    if( roots.getAnchors().contains( LogRefCategory.RECYCLABLE_COMMITS ) )
      currentIds.addAll( commitId.getRecyclableCommits().getIds() );
    for( final Object anchor2 : roots.getAnchors() )
      currentIds.addAll( refMap.getCommits( (Anchor)anchor2 ) );

    return currentIds;
  }

  private void registerAdditionalRoot( @NotNull final ObjectId commitId )
  {
    additionalRoots.add( commitId );
  }

  @NotNull
  synchronized private RefSet selectRoots(
      @NotNull final AnchorMap refMap,
      @Nullable final String regEx )
  {
    // Candidates are every map anchor and its negation, e.g. {HEAD, FEATURES} gives {HEAD,
    // FEATURES, NegatedRef(HEAD), NegatedRef(FEATURES)}; RefSet.of applies the filter and only
    // results that are candidates are kept, so stored anchors absent from the map drop out.
    final Set matchAnchors = new HashSet( refMap.getAnchors() );
    for (@SuppressWarnings("unchecked") final Iterator iterator = new HashSet(refMap.getAnchors())
        .iterator(); iterator.hasNext();) {
      @SuppressWarnings("rawtypes")
      final Anchor anchor = (Anchor)iterator.next();
      matchAnchors.add( new NegatedRef( anchor ) );
    }

    final RefSet inputRoots = RefSet.of( regEx, matchAnchors );
    final Set resultRefs = new HashSet();
    for( final Iterator iterator = inputRoots.getAnchors().iterator(); iterator.hasNext(); ) {
      final Anchor root = (Anchor)iterator.next();
      if( matchAnchors.contains( root ) ) {
        resultRefs.add( root );
      }
    }

    /*
     * No roots match
     */
    if( resultRefs.isEmpty() ) {
      return RefSet.EMPTY;
    }

    RefSet result = RefSet.of( resultRefs );
    return result;
  }

  /**
   * Stored roots whose URI is unknown, such as a branch no longer in the map, are dropped. Negated
   * roots hide their target and its related anchors, and each map anchor none of whose related
   * anchors is a visible root gets a negation added.
   */
  private void updateVisibleRoots(
      @Nullable final CommitId currentLog,
      @Nullable final AnchorMap refMap,
      final Set visibleIds,
      final Set allRefs )
  {
    Assertions.notNull( currentRoots );
    if( currentLog == null || refMap == null )
      return;

    // URIs of all anchors which are currently known
    Set inclusiveAnchors = new HashSet();
    for( Iterator it = baseAnchors.iterator(); it.hasNext();)
    {
      final Anchor anchor = (Anchor)it.next();
      inclusiveAnchors.add( anchor.getUri() );
    }

    List validAnchors = new ArrayList( refMap.getAnchors() );

    currentLog.getAdditionalIds().forEach(id -> validAnchors.add( CommitAnchor.of(id) ) );

    for( Iterator iterator = validAnchors.iterator(); iterator.hasNext();)
    {
      final Anchor anchor = (Anchor)iterator.next();
      inclusiveAnchors.add( anchor.getUri() );
      // Negated forms are known too, but only for map and additional anchors, not for baseAnchors.
      inclusiveAnchors.add( new NegatedRef( anchor ).getUri() );
    }

    Set satellites = new HashSet();
    Set roots = new HashSet();
    // Copies roots while it is still empty, so it starts empty.
    Set visibleRoots = new HashSet( roots );
    for( Iterator it = currentRoots.getAnchors().iterator(); it.hasNext();)
    {
      final Anchor anchor = (Anchor)it.next();
      if( !inclusiveAnchors.contains( anchor.getUri() ) )
        continue;

      roots.add( anchor );

      if( anchor instanceof NegatedRef )
      {
        // The negated anchor and its related anchors are removed from the visible roots below
        final NegatedRef negatedRef = (NegatedRef)anchor;
        Anchor target = negatedRef.getAnchor();
        Assertions.isTrue( !(target instanceof NegatedRef) );

        satellites.add( target );
        satellites.addAll( refMap.getRelated( target ) );
        continue;
      }

      visibleRoots.add( anchor );
    }

    // Example: anchor X with related {Y}; if Y is not a visible root and X is not already a root,
    // NegatedRef(X) is added. Anchors with no related anchors are never negated here.
    for( Iterator it = refMap.getAnchors().iterator(); it.hasNext();)
    {
      final Anchor anchor = (Anchor)it.next();
      if( roots.contains( anchor ) )
        continue;

      Set satelliteRoots = refMap.getRelated( anchor );
      if( satelliteRoots.isEmpty() )
        continue;

      boolean noVisibleSatellites = true;
      for( Iterator satelliteIt = satelliteRoots.iterator(); satelliteIt.hasNext();)
      {
        final Anchor satellite = (Anchor)satelliteIt.next();
        if( visibleRoots.contains( satellite ) )
        {
          noVisibleSatellites = false;
          break;
        }
      }

      if( noVisibleSatellites )
        roots.add( new NegatedRef( anchor ) );
    }

    // Overwrites currentRoots without an event, so computeLogModel and computeRefs also change
    // what getCurrentRoots returns.
    currentRoots = RefSet.of( roots );

    // Satellites are removed only after the negation pass, which still counted them as visible.
    visibleRoots.removeAll( satellites );
    if( showOtherRefsProp.getValue() )
      visibleRoots.add( LogRefCategory.OTHER_REFS );

    RefSet visible = RefSet.of( visibleRoots );
    // Pruned with no forced anchors; refs are then collected only from the pruned set.
    final RefSet prunedRoots = pruneRoots( visible, refMap, Collections.emptySet() );
    visibleIds.addAll( collectVisibleRefs( prunedRoots, currentLog, refMap ) );
    for( Anchor anchor : prunedRoots.getAnchors() )
    {
      allRefs.addAll( refMap.getRefs( anchor ) );
    }
  }

  /**
   * Without a map roots pass through. Examples: {FEATURES, NegatedRef(FEATURES)} loses the
   * negation; {NegatedRef(X), Y} with X related to {Y, Z} and Z forced loses NegatedRef(X) and Y,
   * while forced or negated related anchors stay.
   */
  private static RefSet pruneRoots(
      @NotNull RefSet roots,
      @Nullable final AnchorMap refMap,
      @NotNull final Set forceVisibleAnchors )
  {
    if( refMap == null )
      return roots;

    Set anchors = roots.getAnchors();
    // Removal works on a copy so the loop still tests membership against the original roots.
    Set prunedAnchors = new HashSet( anchors );

    for( Iterator iterator = anchors.iterator(); iterator.hasNext();)
    {
      Anchor anchor = (Anchor)iterator.next();
      if( anchor instanceof NegatedRef )
      {
        NegatedRef negatedRef = (NegatedRef)anchor;
        Anchor rawAnchor = negatedRef.getAnchor();

        /*
         * A negated anchor is dropped if its target equals it or is a root itself.
         * Otherwise it is dropped together with its related anchors if one of them is forced visible.
         */
        if( rawAnchor.equals( anchor ) || anchors.contains( rawAnchor ) )
          prunedAnchors.remove( anchor );
        else
        {
          Set satellites = refMap.getRelated( rawAnchor );
          if( !Lists.containsAny( satellites, forceVisibleAnchors ) )
            continue;

          prunedAnchors.remove( anchor );
          for( Iterator satelliteIterator = satellites.iterator(); satelliteIterator
              .hasNext(); )
          {
            Anchor satelliteAnchor = (Anchor)satelliteIterator.next();
            if( satelliteAnchor instanceof NegatedRef || forceVisibleAnchors
                .contains( satelliteAnchor ) )
              continue;
            prunedAnchors.remove( satelliteAnchor );
          }

        }
      }
    }

    return RefSet.of( prunedAnchors );
  }

  /**
   * Without a remote identity the ref keeps the satelliteAnchor passed in; otherwise one
   * RemoteAnchor per identity is created and cached in remote2Anchor.
   */
  @Nullable
  private static Anchor resolveRemoteRef( Branch branch, BaseInfo refInfo, Anchor satelliteAnchor, Map remote2Anchor )
  {
    final UserIdentity remote = (UserIdentity)refInfo.second;
    if( remote == null )
    {
      log.warn( "Remote ref '" + branch + "' has no remote set, ignored." );
      return satelliteAnchor;
    }

    RemoteAnchor anchor = (RemoteAnchor)remote2Anchor.get( remote );
    if( anchor == null )
    {
      anchor = new RemoteAnchor( remote );
      remote2Anchor.put( remote, anchor );
    }

    return anchor;
  }
}
