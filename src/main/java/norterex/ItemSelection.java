/*
 * Holds one immutable snapshot of what is selected in a repository view, one list per entry kind
 * plus flags about the repository's state. The constructor derives from the lists the set of kinds
 * present and the total count, and most accessors consult that set: the single-kind getters return
 * null or an empty list as soon as a second kind is mixed in, so callers can test and fetch in one
 * step. EMPTY and NONE hold nothing and differ only in the sealed flag.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemSelection {
    /**
     * Built in the static block with sealed set, so seal() passes on it.
     */
    public static ItemSelection EMPTY;
    /**
     * Like EMPTY but built with sealed unset, so seal() fails its check on it.
     */
    public static ItemSelection NONE;
    private final RepoRef repository;
    private final BranchNameChecks branchNameChecks;
    private final RefNameSet branchNames;
    @Nullable
    private final Worktree extra;
    private final List<BadgeRenderer> branchRefs;
    private final List<BadgeRenderer> tagRefs;
    private final List<CommitEntryItem> commitRefs;
    private final List<RemoteItem> remoteRefs;
    private final List<StashItem> stashRefs;
    private final List<PluginItem> pluginRefs;
    private final List<?> otherRefs;
    /**
     * Each kind whose list was non-empty, plus head when the constructor was told to include it;
     * an empty set is what isEmpty tests.
     */
    private final Set<SelectionKind> kinds;
    /**
     * Sum of all list sizes plus one for head; it counts entries, not distinct kinds.
     */
    private final Counter counter;
    private final boolean ahead;
    private final boolean behind;
    private final boolean partial;
    private final boolean dirty;
    private final boolean detached;
    private final boolean submodule;
    private final boolean conflicted;
    private final boolean bare;
    private final boolean sealed;
    private final List<?> sectionRefs;

    public ItemSelection(@Nullable RepoRef repository, @NotNull List<BadgeRenderer> branchRefs, @Nullable BranchNameChecks branchNameChecks, @NotNull RefNameSet branchNames, @Nullable Worktree extra, @NotNull List<BadgeRenderer> tagRefs, @NotNull List<CommitEntryItem> commitRefs, @NotNull List<RemoteItem> remoteRefs, @NotNull List<StashItem> stashRefs, @NotNull List<PluginItem> pluginRefs, @NotNull List<?> otherRefs, List<?> sectionRefs, boolean includeHead, boolean ahead, boolean behind, boolean partial, boolean dirty, boolean detached, boolean conflicted, boolean bare, boolean submodule, boolean sealed) {
        // A selection with branches must name its repository, and one with a repository must have
        // name checks; EMPTY and NONE pass both with null for each.
        Assertions.check(branchRefs.isEmpty() || repository != null);
        Assertions.check(repository == null || branchNameChecks != null);
        this.repository = repository;
        this.branchNameChecks = branchNameChecks;
        this.branchNames = branchNames;
        this.extra = extra;
        this.branchRefs = branchRefs;
        this.tagRefs = tagRefs;
        this.commitRefs = commitRefs;
        this.remoteRefs = remoteRefs;
        this.stashRefs = stashRefs;
        this.pluginRefs = pluginRefs;
        this.otherRefs = otherRefs;
        this.kinds = new HashSet();
        this.counter = new Counter();
        // Branches are split by isLocal and isRemote into two kinds; a branch answering false to
        // both adds neither a kind nor to the count. Example: two local branches, one tag and
        // includeHead give kinds branchLocal, tag and head and a count of four.
        register(branchRefs.stream().filter(ref -> ref.getBranch().isLocal()).toList(), SelectionKind.branchLocal, this.kinds, this.counter);
        register(branchRefs.stream().filter(ref -> ref.getBranch().isRemote()).toList(), SelectionKind.branchRemote, this.kinds, this.counter);
        register(tagRefs, SelectionKind.tag, this.kinds, this.counter);
        register(commitRefs, SelectionKind.commit, this.kinds, this.counter);
        register(remoteRefs, SelectionKind.remote, this.kinds, this.counter);
        register(stashRefs, SelectionKind.stash, this.kinds, this.counter);
        register(pluginRefs, SelectionKind.plugin, this.kinds, this.counter);
        register(otherRefs, SelectionKind.other, this.kinds, this.counter);
        register(sectionRefs, SelectionKind.section, this.kinds, this.counter);
        // Head has no list of its own, so it counts and shows as a kind but getItems never returns
        // it, and with it set isBranchOnly and the single-kind getters answer as for a mixed
        // selection.
        if(includeHead) {
            this.counter.increment();
            this.kinds.add(SelectionKind.head);
        }

        // Only the section list is wrapped read-only here; the other lists are kept as passed, and
        // their getters wrap them where they expose them.
        this.sectionRefs = Collections.unmodifiableList(sectionRefs);
        this.ahead = ahead;
        this.behind = behind;
        this.partial = partial;
        this.dirty = dirty;
        this.detached = detached;
        this.submodule = submodule;
        this.conflicted = conflicted;
        this.bare = bare;
        this.sealed = sealed;
    }

    @NotNull
    public RepoRef getRepository() {
        return this.repository;
    }

    @NotNull
    public BranchNameChecks getBranchNameChecks() {
        return this.branchNameChecks;
    }

    /**
     * True for one branch and nothing else; a branch with a tag or head selected alongside gives
     * false.
     */
    public boolean hasSingleBranch() {
        return this.isBranchOnly() && this.branchRefs.size() == 1;
    }

    @Nullable
    public BadgeRenderer getBranchRef() {
        // The first branch only when branches, local or remote, are all that is selected; null
        // otherwise.
        return this.isBranchOnly() ? Lists.firstOrNull(this.branchRefs) : null;
    }


    /** The branch selected first, whatever else is selected; null if no branch is. */
    @Nullable
    public BadgeRenderer getPrimaryOrNull() {
        return Lists.firstOrNull(this.branchRefs);
    }

    @NotNull
    public BadgeRenderer getPrimary() {
        // Fails the assertion when no branch is selected.
        return Assertions.notNull(this.getPrimaryOrNull());
    }

    @NotNull
    public BadgeRenderer requireBranch() {
        // Stricter than getPrimary: fails also when anything other than branches is selected.
        return Assertions.notNull(this.getBranchRef());
    }

    public List<BadgeRenderer> getBranchRefs() {
        // Empty, not the branch list, when another kind is mixed in.
        return this.isBranchOnly() ? Collections.unmodifiableList(this.branchRefs) : List.of();
    }

    @NotNull
    public RefNameSet getBranchNames() {
        return this.branchNames;
    }

    @Nullable
    public Worktree getExtra() {
        return this.extra;
    }

    public boolean hasAnyKind(SelectionKind... kinds) {
        // True if any given kind is present, however many other kinds are.
        return Lists.intersects(Set.of(kinds), this.kinds);
    }

    public boolean hasOnlyKinds(SelectionKind... kinds) {
        Set<SelectionKind> allowed = Set.of(kinds);
        // False on an empty selection, so a caller need not test isEmpty separately; otherwise
        // every present kind must be among those given.
        return this.kinds.size() > 0 && allowed.containsAll(this.kinds);
    }

    public boolean hasExactlyKinds(SelectionKind... kinds) {
        Set<SelectionKind> allowed = Set.of(kinds);
        // Needs exactly one present kind, and that one among those given: hasExactlyKinds(tag,
        // commit) is false when both tags and commits are selected.
        return this.kinds.size() == 1 && allowed.containsAll(this.kinds);
    }

    public boolean hasBranchKind() {
        return this.hasAnyKind(SelectionKind.branchLocal, SelectionKind.branchRemote);
    }

    public boolean isBranchOnly() {
        // A mix of local and remote branches qualifies, which hasExactlyKinds would reject.
        return this.hasOnlyKinds(SelectionKind.branchLocal, SelectionKind.branchRemote);
    }

    public int getCount() {
        // Counts entries, not kinds: three selected stashes give three.
        return this.counter.get();
    }

    /** All selected entries: branches, tags, commits, remotes, stashes, plugins, other entries and sections. */
    @NotNull
    public List<Object> getItems() {
        // A fresh mutable list on each call, not gated by the mix of kinds as the single-kind
        // getters are.
        final List<Object> items = new ArrayList<>();
        items.addAll(this.branchRefs);
        items.addAll(this.tagRefs);
        items.addAll(this.commitRefs);
        items.addAll(this.remoteRefs);
        items.addAll(this.stashRefs);
        items.addAll(this.pluginRefs);
        items.addAll(this.otherRefs);
        items.addAll(this.sectionRefs);
        return items;
    }

    public boolean isEmpty() {
        // Depends on the kinds, not the count, so a selection holding only head is not empty.
        return this.kinds.isEmpty();
    }

    public boolean contains(@NotNull SelectionKind kind) {
        return this.kinds.contains(kind);
    }

    public boolean isSingleTag() {
        // One tag with nothing else; two tags give false, though getTags would return both.
        return this.hasExactlyKinds(SelectionKind.tag) && this.tagRefs.size() == 1;
    }

    @Nullable
    public BadgeRenderer getTag() {
        return this.hasExactlyKinds(SelectionKind.tag) ? Lists.firstOrNull(this.tagRefs) : null;
    }

    @NotNull
    public BadgeRenderer requireTag() {
        return Assertions.notNull(this.getTag());
    }

    public List<BadgeRenderer> getTags() {
        return this.hasExactlyKinds(SelectionKind.tag) ? Collections.unmodifiableList(this.tagRefs) : List.of();
    }

    @Nullable
    public CommitEntryItem getCommit() {
        // The first commit when only commits are selected, also when several are.
        return this.hasExactlyKinds(SelectionKind.commit) ? Lists.firstOrNull(this.commitRefs) : null;
    }

    @Nullable
    public RemoteItem getRemoteOrDefault(@Nullable RemoteItem def) {
        // The default covers both a mixed selection and an empty remote list.
        if(!this.hasExactlyKinds(SelectionKind.remote)) {
            return def;
        } else {
            RemoteItem remote = Lists.firstOrNull(this.remoteRefs);
            return remote != null?remote:def;
        }
    }

    @Nullable
    public StashItem getStash() {
        return this.hasExactlyKinds(SelectionKind.stash) ? Lists.firstOrNull(this.stashRefs) : null;
    }

    @Nullable
    public PluginItem getPlugin() {
        return this.hasExactlyKinds(SelectionKind.plugin) ? Lists.firstOrNull(this.pluginRefs) : null;
    }

    @Nullable
    public RemoteItem getRemote() {
        return this.hasExactlyKinds(SelectionKind.remote) ? Lists.firstOrNull(this.remoteRefs) : null;
    }

    public List<StashItem> getStashes() {
        return this.hasExactlyKinds(SelectionKind.stash) ? Collections.unmodifiableList(this.stashRefs) : List.of();
    }

    public List<?> getOthers() {
        return this.hasExactlyKinds(SelectionKind.other) ? Collections.unmodifiableList(this.otherRefs) : List.of();
    }

    /** The only selected other entry that is a repository, null otherwise. */
    @Nullable
    public FileStatus getFileStatus() {
        return this.getSoleOther(FileStatus.class);
    }

    /** The only selected other entry that is a repository or directory holding files, null otherwise. */
    @Nullable
    public SubmoduleHolder getHolder() {
        return this.getSoleOther(SubmoduleHolder.class);
    }

    @Nullable
    public SubmoduleHolder getSubmoduleHolder() {
        return this.getHolder();
    }

    @Nullable
    private <T> T getSoleOther(@NotNull Class<T> type) {
        // Goes through getOthers, so anything besides other entries in the selection yields null;
        // of the others exactly one must be of the type, e.g. two FileStatus entries give null.
        final List<?> others = this.getOthers().stream().filter(type::isInstance).toList();
        return others.size() == 1 ? type.cast(others.get(0)) : null;
    }

    public boolean isAhead() {
        return this.ahead;
    }

    public boolean isBehind() {
        return this.behind;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isDetached() {
        return this.detached;
    }

    public boolean isConflicted() {
        return this.conflicted;
    }

    public boolean isBare() {
        return this.bare;
    }

    public void seal() {
        // Only checks the flag given at construction and changes no state; EMPTY passes, NONE
        // fails.
        Assertions.check(this.sealed);
    }

    @Nullable
    public Branch getSoleRef() {
        // Needs every state flag unset and no remotes, stashes, commits, plugins or others, with
        // branches and tags together exactly one; sections and head are not checked. Example: one
        // tag alone yields its branch, one tag with one branch yields null.
        if(!this.ahead && !this.behind && !this.partial && !this.dirty && !this.detached && !this.conflicted && !this.bare && !this.submodule && this.remoteRefs.size() <= 0 && this.stashRefs.size() <= 0 && this.commitRefs.size() <= 0 && this.pluginRefs.size() <= 0 && this.otherRefs.size() <= 0 && this.branchRefs.size() + this.tagRefs.size() == 1) {
            // Branches are tried first, then tags; past the check above only one of the two lists
            // holds an entry.
            BadgeRenderer ref = Lists.firstOrNull(this.branchRefs);
            if(ref == null) {
                ref = Lists.firstOrNull(this.tagRefs);
            }

            // For a tag the result also comes from getBranch.
            return ref != null?ref.getBranch():null;
        } else {
            return null;
        }
    }

    public List<?> getSectionRefs() {
        return this.sectionRefs;
    }

    // Records the kind if the list is non-empty and adds its size to the total count.
    private static void register(List<?> refs, SelectionKind kind, Set<SelectionKind> kinds, Counter counter) {
        // The kind is recorded only for a non-empty list, while the count always grows by the
        // list's size, which is zero otherwise.
        int count = refs.size();
        if(count > 0) {
            kinds.add(kind);
        }

        counter.set(counter.get() + count);
    }

    static {
        // EMPTY and NONE pass the same empty lists and false flags and differ only in the last
        // argument, sealed.
        EMPTY = new ItemSelection((RepoRef)null, Collections.<BadgeRenderer>emptyList(), (BranchNameChecks)null, new RefNameSet(Collections.emptyList()), (Worktree)null, Collections.<BadgeRenderer>emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false, false, false, false, false, false, false, false, false, true);
        NONE = new ItemSelection((RepoRef)null, Collections.<BadgeRenderer>emptyList(), (BranchNameChecks)null, new RefNameSet(Collections.emptyList()), (Worktree)null, Collections.<BadgeRenderer>emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false, false, false, false, false, false, false, false, false, false);
    }
}
