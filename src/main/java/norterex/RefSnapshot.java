/*
 * Builds a snapshot of a repository's refs in one pass. create walks every branch name from the
 * note refs inside a repository view, resolves its commit, and sorts it into local, remote and tag
 * collections plus a name-to-data index. It then adds stash entries, a fallback head pointer and
 * favorites read from config before handing everything to the private constructor. The accessors
 * only return what create gathered. updateFavorites edits the same config key that loadFavorites
 * reads, so a new snapshot must be created to see the change.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSnapshot {
  private static final Logger log = LoggerFactory.getLogger("norterex.std.model.refs");
  @NotNull
  private final Branch head;
  @NotNull
  private final Set<Branch> branches;
  @NotNull
  private final Set<Branch> localBranches;
  @NotNull
  private final Set<Branch> remoteBranches;
  @NotNull
  private final Set<LocalRef> tags;
  @NotNull
  private final Set<StashRef> symbolicRefs;
  @NotNull
  private final Set<RemoteRef> favoriteRefs;
  @NotNull
  private final Set<TagRef> detachedRefs;
  @Nullable
  private final RefPredicates pointer;
  @Nullable
  private final StashRef stash;
  @NotNull
  private final List<RefStorage> refList;
  @NotNull
  private final Map<Branch, RefData> refsByName;
  @Nullable
  private final UserIdentity headInfo;
  @NotNull
  private final Set<Branch> heads;
  @NotNull
  private final Set<Branch> staleRefs;
  @NotNull
  private final List<NamedRevision> stashList;

  /**
   * Refs whose commit cannot be found are logged and dropped. Local branches with non-empty merge
   * sides are left out of the branch set, except the head, but are still recorded as local names
   * and indexed.
   */
  public static RefSnapshot create(
      @NotNull final Model model,
      @NotNull final RepoSnapshot repo,
      @NotNull final Repository2 nativeRepo) throws GitException {
    RefConsumer pointerHolder = new RefConsumer();
    Set<LocalRef> branches = new HashSet<>();
    Set<TagRef> tags = new HashSet<>();
    Set<RemoteRef> remoteEntries = new HashSet<>();
    Set<Branch> ignored = new HashSet<>();
    // Hidden refs are excluded before the storage lookup, and this filtered list is what
    // getRefList later returns.
    List<RefStorage> remotes = model.getSnapshot()
                                .getRefs()
                                .stream()
                                .filter((item) -> {
                                  return !item.isHidden();
                                })
                                .collect(Collectors.toList());
    RefStorage storage = RemoteFinder.find(remotes);
    // headInfo is null when no storage is found, and then isUntracked reports false for every
    // branch.
    UserIdentity headInfo = storage != null ? storage.getUser() : null;
    // Lambdas cannot reassign locals, so values found inside the view callback are passed out
    // through these holders and the flag.
    RefConsumer headHolder = new RefConsumer(Branch.NONE);
    RefConsumer headIdHolder = new RefConsumer(null);
    BooleanFlag seenTag = new BooleanFlag();
    Set<Branch> localRefs = new HashSet<>();
    Set<Branch> tagRefs = new HashSet<>();
    Set<Branch> remoteRefs = new HashSet<>();
    Set<Branch> upstreamRefs = new HashSet<>();
    Map<Branch, RefData> index = new HashMap<>();
    // Everything that reads the view happens inside this callback; its return value is unused,
    // hence the null.
    repo.repoStore.withView((view) -> {
      final ObjectStore store = repo.store;
      CommitLookup lookup = new CommitLookup(store, nativeRepo);
      NoteRefs refs = model.getRepoInfo().getNoteRefs();
      RepoRefState state = view.getRepoRefState();
      Worktree worktree = state.getAuxState();
      Set<Branch> names = refs.getBranchNames();

      for(Branch name : names) {
        ObjectId id = refs.getCommitId(name);
        CommitInfo4 info = lookup.tryGet(id);
        if (info == null) {
          log.warn("Unknown commit '" + id + "' for ref '" + name + "'");
        } else {
          // The checks on non-local names are independent, so one name can land in the remote set,
          // the tag set and the head slot at once.
          if (!name.isLocal()) {
            if (name.isRemote()) {
              remoteRefs.add(name);
              RemoteRef entry = new RemoteRef(info, name, refs.getUserIdentity(name));
              index.put(name, entry);
              remoteEntries.add(entry);
            }

            if (name.isTag()) {
              // The flag is set for hidden tags too.
              seenTag.set(true);
              if (!name.isHidden()) {
                tagRefs.add(name);
                TagRef ref = new TagRef(info, name, refs.getTagObject(name));
                tags.add(ref);
                index.put(name, ref);
              }
            }

            if (name.isHead()) {
              headIdHolder.accept(info);
            }
          } else {
            localRefs.add(name);
            boolean isHead = name.equals(refs.getHeadRef(false));
            RefNodeInfo refInfo = view.getNodeInfo(name);
            RefEntry old = state.getRefTable().findBranchEntry(name);
            Branch previous = old != null ? old.getResolved() : null;
            Branch upstream = refInfo != null ? refInfo.getUpstream() : null;
            // An upstream is only allowed when the ref table already has a resolved entry for the
            // branch.
            Assertions.check(upstream == null || previous != null);
            boolean tracked = previous != null;
            // changed needs an earlier tracking entry, no upstream now, and a tag name visited
            // before this branch in this loop's iteration order.
            boolean changed = previous != null && upstream == null && seenTag.get();
            boolean diverged = isNewlyDiverged(name, previous, names);
            boolean foreign = isUntracked(name, previous, headInfo, state);
            TrackingStatus status = new TrackingStatus(tracked, diverged, changed, foreign);
            Badge badge = Worktree.locateBranch(name, worktree);
            LocalRef localRef = new LocalRef(info, name, badge, isHead, refInfo, status);
            MergeSides sides = view.getMergeSides(localRef.getRefData().getBranch());
            // The head branch is always kept; any other branch is kept only when its merge sides
            // are EMPTY, and the rest are counted for the warning below.
            if (isHead) {
              headHolder.accept(name);
              pointerHolder.accept(localRef);
              branches.add(localRef);
            } else {
              if (sides == MergeSides.EMPTY) {
                branches.add(localRef);
              } else {
                ignored.add(name);
              }
            }

            if (upstream != null) {
              upstreamRefs.add(upstream);
            }

            index.put(name, localRef);
          }
        }
      }

      return null;
    });
    if (ignored.size() > 0) {
      log.warn("Ignoring " + ignored.size() + " local subtree branches");
    }

    StashIndex stashIndex = repo.indexState.getStashIndex();
    Set<StashRef> stashes = new HashSet<>();
    List<NamedRevision> stashList = new ArrayList<>();
    StashRef mostRecentStash = null;

    // Stashes are listed in the order getStashIds returns them, and every id must map to a stash.
    // The one named stash@{0} becomes the most recent stash, which stays null if no stash has that
    // name.
    for(ObjectId id : stashIndex.getStashIds()) {
      NamedRevision stash = Assertions.checkNotNull(stashIndex.getStash(id));
      StashRef ref = StashRef.fromStash(stash);
      stashes.add(ref);
      if ("stash@{0}".equals(stash.getName())) {
        mostRecentStash = ref;
      }

      stashList.add(stash);
    }

    RefPredicates pointer = (RefPredicates)pointerHolder.get();
    CommitInfo4 headCommit = (CommitInfo4)headIdHolder.get();
    // When there is no local head branch but a head commit was resolved, a pointer built from that
    // commit is indexed under Branch.NONE, which also makes hasRefs true.
    if (pointer == null && headCommit != null) {
      pointer = new CurrentRef(headCommit);
      index.put(Branch.NONE, (RefData)pointer);
    }

    // Favorites are matched against every indexed name, including Branch.NONE when the fallback
    // pointer was added.
    Set<Branch> favorites = filterFavorites(index.keySet(), model.getConfig());
    return new RefSnapshot((Branch)headHolder.require(), localRefs, tagRefs, remoteRefs, branches, remoteEntries, stashes, tags, pointer, mostRecentStash, remotes, index, headInfo, upstreamRefs, favorites, stashList);
  }

  /**
   * True only when the branch has no resolved tracking entry, a remote identity is known, and the
   * branch name qualified by that remote already exists in the repository's ref names.
   */
  private static boolean isUntracked(@NotNull Branch branch, @Nullable Branch resolved, @Nullable UserIdentity remote, @NotNull RepoRefState state) {
    if (resolved == null && remote != null) {
      Branch ref = Branch.forRemote(remote, branch);
      return state.getRefNames().contains(ref);
    } else {
      return false;
    }
  }

  /**
   * A branch with no tracking entry, or whose tracked ref has the same local name as the branch's
   * short name, is not diverged. A tracked tag counts only when its local form is absent from the
   * scanned names, and any other mismatch counts as diverged.
   */
  private static boolean isNewlyDiverged(@NotNull Branch branch, @Nullable Branch resolved, @NotNull Set<Branch> branches) {
    if (resolved == null) {
      return false;
    } else if (resolved.getLocalName().equals(branch.getShortName())) {
      return false;
    } else {
      return resolved.isTag() ? !branches.contains(Branch.toLocal(resolved)) : true;
    }
  }

  /**
   * Returns an empty immutable set when config is absent or lists no favorites; otherwise keeps
   * each ref whose full name is listed.
   */
  private static Set<Branch> filterFavorites(Set<Branch> refs, @Nullable Config config) {
    if (config == null) {
      return Set.of();
    } else {
      Set<String> branches = loadFavorites(config);
      if (branches.isEmpty()) {
        return Set.of();
      } else {
        Set<Branch> favorites = new HashSet<>();
        for (Branch ref : refs) {
          if (branches.contains(ref.getFullName())) {
            favorites.add(ref);
          }
        }
        return favorites;
      }
    }
  }

  @NotNull
  private static Set<String> loadFavorites(@NotNull Config config) {
    // The value is a colon-separated list with blank pieces dropped, so "main::dev" yields {main,
    // dev}. A missing key gives an empty immutable set.
    String entry = config.findValue("norterex", "std", "favoriteBranches");
    return (entry == null ? Set.<String>of() : (Set)Arrays.stream(entry.split(":")).filter((item) -> {
      return !item.isBlank();
    }).collect(Collectors.toSet()));
  }

  public static void updateFavorites(
      @NotNull final Repository2 repo,
      @NotNull final Function<Set<String>,
      Set<String>> action) throws ConfigFileException {
    GitConfig config = repo.getConfig();
    // The loaded set is copied into a HashSet so that action can add or remove names in place.
    Set<String> branches = action.apply(new HashSet<>(loadFavorites(config)));
    // An empty result removes the key, and also the whole section when it has no subsections; the
    // config is saved in both cases.
    if (branches.isEmpty()) {
      config.unset("norterex", "std", "favoriteBranches");
      if (!config.hasSubsection("norterex", "std")) {
        config.removeSection("norterex", "std");
      }
    } else {
      config.setString("norterex", "std", "favoriteBranches", StringUtil.join(branches, ":"));
    }
    config.save();
  }

  /**
   * Most collections are wrapped as unmodifiable views of the passed objects rather than copied.
   * heads and staleRefs are stored as given, and the stash list is copied.
   */
  private RefSnapshot(
      @NotNull final Branch head,
      @NotNull final Set<Branch> branches,
      @NotNull final Set<Branch> localBranches,
      @NotNull final Set<Branch> remoteBranches,
      @NotNull final Set<LocalRef> tags,
      @NotNull final Set<RemoteRef> favoriteRefs,
      @NotNull final Set<StashRef> symbolicRefs,
      @NotNull final Set<TagRef> detachedRefs,
      @Nullable final RefPredicates pointer,
      @Nullable final StashRef stash,
      @NotNull final List<RefStorage> refList,
      @NotNull final Map<Branch, RefData> refsByName,
      @Nullable final UserIdentity headInfo,
      @NotNull final Set<Branch> heads,
      @NotNull final Set<Branch> staleRefs,
      @NotNull final List<NamedRevision> stashList) {
    this.head = head;
    this.pointer = pointer;
    this.branches = Collections.unmodifiableSet(branches);
    this.localBranches = Collections.unmodifiableSet(localBranches);
    this.remoteBranches = Collections.unmodifiableSet(remoteBranches);
    this.tags = Collections.unmodifiableSet(tags);
    this.favoriteRefs = Collections.unmodifiableSet(favoriteRefs);
    this.detachedRefs = Collections.unmodifiableSet(detachedRefs);
    this.symbolicRefs = Collections.unmodifiableSet(symbolicRefs);
    this.stash = stash;
    this.refList = Collections.unmodifiableList(refList);
    this.refsByName = Collections.unmodifiableMap(refsByName);
    this.headInfo = headInfo;
    this.heads = heads;
    this.staleRefs = staleRefs;
    this.stashList = List.copyOf(stashList);
  }

  @NotNull
  public Branch getHead() {
    return this.head;
  }

  @NotNull
  public Set<Branch> getBranches() {
    return this.branches;
  }

  @NotNull
  public Set<Branch> getLocalBranches() {
    return this.localBranches;
  }

  @NotNull
  public Set<Branch> getRemoteBranches() {
    return this.remoteBranches;
  }

  @NotNull
  public Set<LocalRef> getTags() {
    return this.tags;
  }

  @NotNull
  public Set<TagRef> getSymbolicRefs() {
    return this.detachedRefs;
  }

  @NotNull
  public Set<StashRef> getStashes() {
    return this.symbolicRefs;
  }

  @NotNull
  public Set<RemoteRef> getFavoriteRefs() {
    return this.favoriteRefs;
  }

  @Nullable
  public RefPredicates getPointer() {
    return this.pointer;
  }

  @Nullable
  public StashRef getStash() {
    return this.stash;
  }

  @NotNull
  public List<RefStorage> getRefList() {
    return this.refList;
  }

  @NotNull
  public RefData getRefState(@NotNull final Branch name) {
    RefData entry = this.refsByName.get(name);
    return entry;
  }

  @NotNull
  Map<Branch, RefData> getRefMap() {
    return this.refsByName;
  }

  @Nullable
  UserIdentity getHeadInfo() {
    return this.headInfo;
  }

  @NotNull
  Set<Branch> getHeads() {
    return this.heads;
  }

  @NotNull
  Set<Branch> getStaleRefs() {
    return this.staleRefs;
  }

  public boolean hasRefs() {
    return !refsByName.isEmpty();
  }

  @NotNull
  public List<NamedRevision> getStashList() {
    return this.stashList;
  }

  @Nullable
  public static RefPredicates findPointer(@NotNull final Branch head, @NotNull final RefSnapshot state) {
    RefData current = state.getRefState(head);
    return current instanceof RefPredicates ? (RefPredicates)current : null;
  }
}
