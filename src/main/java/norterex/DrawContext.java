package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One label of a commit row: a single ref, or a local branch shown together with its remote or
 * tracked branch; iterating it yields each ref with its shown name.
 */
public final class DrawContext implements Iterable<ApiPair> {
    private final @Nullable RefInfo2 ref;
    private final @Nullable String name;
    private final @Nullable RefInfo2 localRef;
    private final @Nullable String localName;
    private final @Nullable RefInfo2 remoteRef;
    private final @Nullable String remoteName;
    private final @Nullable RefInfo2 trackedRef;
    private final @Nullable String trackedName;
    private final boolean hidden;

    public DrawContext(@Nullable RefInfo2 ref, @Nullable String name,
                       @Nullable RefInfo2 localRef, @Nullable String localName,
                       @Nullable RefInfo2 remoteRef, @Nullable String remoteName,
                       @Nullable RefInfo2 trackedRef, @Nullable String trackedName, boolean hidden) {
        this.ref = ref;
        this.name = name;
        this.localRef = localRef;
        this.localName = localName;
        this.remoteRef = remoteRef;
        this.remoteName = remoteName;
        this.trackedRef = trackedRef;
        this.trackedName = trackedName;
        this.hidden = hidden;
    }

    public boolean hasLocalRef() {
        return ref != null || localRef != null;
    }

    @Nullable
    public RefInfo2 getLocalRef() {
        return ref != null ? ref : localRef;
    }

    @Nullable
    public String getLocalName() {
        return ref != null ? name : localName;
    }

    public boolean hasRemoteRef() {
        return remoteRef != null;
    }

    public boolean hasTrackedRef() {
        return trackedRef != null;
    }

    @Nullable
    public RefInfo2 getRemoteRef() {
        return remoteRef != null ? remoteRef : trackedRef;
    }

    public boolean isAnonymous() {
        return getRefCount() == 0;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getRefCount() {
        return toPairs().size();
    }

    @NotNull
    @Override
    public Iterator<ApiPair> iterator() {
        return toPairs().iterator();
    }

    @NotNull
    private List<ApiPair> toPairs() {
        final List<ApiPair> pairs = new ArrayList<>(4);
        if (ref != null) pairs.add(new ApiPair(ref, name));
        if (localRef != null) pairs.add(new ApiPair(localRef, localName));
        if (remoteRef != null) pairs.add(new ApiPair(remoteRef, remoteName));
        if (trackedRef != null) pairs.add(new ApiPair(trackedRef, trackedName));
        return pairs;
    }
}
