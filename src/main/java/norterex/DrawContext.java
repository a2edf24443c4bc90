package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One label of a commit row: a single ref, or a local branch and its remote branch shown together
 * (with how far the local one is ahead and behind); iterating it yields each ref with its shown name.
 */
public final class DrawContext implements Iterable<ApiPair> {
    private final @Nullable RefLabelInfo ref;
    private final @Nullable String refName;
    private final @Nullable RefLabelInfo localRef;
    private final @Nullable String localName;
    private final @Nullable RefLabelInfo remoteRef;
    private final @Nullable String remoteName;
    private final @Nullable Integer localInfo;
    private final @Nullable Integer localExtraInfo;
    private final boolean hidden;

    /**
     * A label sets either ref or localRef and remoteRef. The ahead and behind counts are set only
     * for a local ref without a paired remote.
     */
    public DrawContext(@Nullable RefLabelInfo ref, @Nullable String refName,
                       @Nullable RefLabelInfo localRef, @Nullable String localName,
                       @Nullable RefLabelInfo remoteRef, @Nullable String remoteName,
                       @Nullable Integer localInfo, @Nullable Integer localExtraInfo, boolean hidden) {
        this.ref = ref;
        this.refName = refName;
        this.localRef = localRef;
        this.localName = localName;
        this.remoteRef = remoteRef;
        this.remoteName = remoteName;
        this.localInfo = localInfo;
        this.localExtraInfo = localExtraInfo;
        this.hidden = hidden;
    }

    /**
     * The labels of a commit's refs: a local branch and its upstream at the same commit as one pair, a local branch
     * whose upstream is elsewhere with how far it is ahead and behind, every other ref alone.
     */
    @NotNull
    public static List<DrawContext> labelsOf(@NotNull List<CommitEntry> refs) {
        // Remote refs of this commit by their branch; a later ref of the same branch replaces an
        // earlier one.
        final Map<Branch, CommitEntry> remotes = new HashMap<>();
        refs.stream().filter(CommitEntry::isRemote).forEach(ref -> remotes.put(ref.getBranch(), ref));
        // This first pass finds the remotes that a local ref on this commit tracks, so that they
        // are not also shown alone.
        final Set<Branch> paired = new HashSet<>();
        for (CommitEntry ref : refs) {
            if (!ref.isRemote() && ref.upstream != null && remotes.containsKey(ref.upstream)) {
                paired.add(ref.upstream);
            }
        }
        final List<DrawContext> labels = new ArrayList<>(refs.size());
        for (CommitEntry ref : refs) {
            // Non-null only when the tracked remote points at this same commit.
            final CommitEntry upstream = ref.isRemote() || ref.upstream == null ? null : remotes.get(ref.upstream);
            if (upstream != null) {
                labels.add(new DrawContext(null, null, ref, ref.getShortName(), upstream, ref.upstream.getRemoteName(), null, null, false));
            } else if (!ref.isRemote() && ref.upstream != null) {
                labels.add(new DrawContext(null, null, ref, ref.getShortName(), null, null, ref.ahead, ref.behind, false));
            } else if (!paired.contains(ref.getBranch())) {
                labels.add(new DrawContext(ref, ref.getShortName(), null, null, null, null, null, null, false));
            }
        }
        return labels;
    }

    public boolean isSingle() {
        return ref != null;
    }

    @Nullable
    public RefLabelInfo getRef() {
        return ref;
    }

    /** The ref the label stands for: the single ref, else the local one, else the remote one. */
    @Nullable
    public RefLabelInfo getData() {
        return ref != null ? ref : localRef != null ? localRef : remoteRef;
    }

    @Nullable
    public String getRefName() {
        return refName;
    }

    public boolean isLocalOnly() {
        return ref == null && localRef != null && remoteRef == null;
    }

    public boolean isRemoteOnly() {
        return ref == null && localRef == null && remoteRef != null;
    }

    public boolean isLocalAndRemote() {
        return ref == null && localRef != null && remoteRef != null;
    }

    public boolean hasLocalRef() {
        return localRef != null;
    }

    @Nullable
    public RefLabelInfo getLocalRef() {
        return localRef;
    }

    @Nullable
    public String getLocalName() {
        return localName;
    }

    /**
     * How many commits the local branch is ahead of its remote one, if known.
     */
    @Nullable
    public Integer getLocalInfo() {
        return localInfo;
    }

    /**
     * How many commits the local branch is behind its remote one, if known.
     */
    @Nullable
    public Integer getLocalExtraInfo() {
        return localExtraInfo;
    }

    public boolean hasRemoteRef() {
        return remoteRef != null;
    }

    /**
     * Whether the remote branch is shown as the one the local branch tracks.
     */
    public boolean hasTrackedRef() {
        return isLocalAndRemote();
    }

    @Nullable
    public RefLabelInfo getRemoteRef() {
        return remoteRef;
    }

    @Nullable
    public String getRemoteName() {
        return remoteName;
    }

    /**
     * Also true for a single-ref label, which has neither a local nor a remote ref.
     */
    public boolean isAnonymous() {
        return localRef == null && remoteRef == null;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Between 0 and 3; the labels from labelsOf hold 1 or 2.
     */
    public int getRefCount() {
        return toPairs().size();
    }

    @NotNull
    @Override
    public Iterator<ApiPair> iterator() {
        return toPairs().iterator();
    }

    /**
     * Builds a new list on each call, in the order single, local, remote, and leaves out null
     * refs.
     */
    @NotNull
    private List<ApiPair> toPairs() {
        final List<ApiPair> pairs = new ArrayList<>(3);
        if (ref != null) pairs.add(new ApiPair(ref, refName));
        if (localRef != null) pairs.add(new ApiPair(localRef, localName));
        if (remoteRef != null) pairs.add(new ApiPair(remoteRef, remoteName));
        return pairs;
    }
}
