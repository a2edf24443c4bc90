/*
 * Holds an immutable record about a named ref: the ref, its storage, a symbolic flag, and optional
 * peeled, resolved and target refs, a detached flag and a second storage. Several getters are
 * aliases. getUpstream returns the peeled ref, getUpstreamTracked returns the resolved ref, and
 * getPushRemote returns the peeled storage, so each pair always agrees.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefEntry {

    private final String name;
    private final Branch ref;
    private final RefStorage storage;
    private final Branch peeled;
    private final Branch resolved;
    private final Branch target;
    /**
     * Boxed so it can hold null, which isDetached returns unchanged.
     */
    private final Boolean detached;
    private final RefStorage peeledStorage;
    private final boolean symbolic;

    public RefEntry(@NotNull String name,
                    @NotNull Branch ref,
                    @Nullable RefStorage storage,
                    boolean symbolic,
                    @Nullable Branch peeled,
                    @Nullable Branch resolved,
                    @Nullable Branch target,
                    @Nullable Boolean detached,
                    @Nullable RefStorage peeledStorage) {
        // A peeled ref is only accepted together with a resolved one, so whenever getUpstream is
        // non-null, getUpstreamTracked is non-null too.
        Assertions.isTrue(peeled == null || resolved != null);

        this.name = name;
        this.ref = ref;
        this.storage = storage;
        this.symbolic = symbolic;
        this.peeled = peeled;
        this.resolved = resolved;
        this.target = target;
        this.detached = detached;
        this.peeledStorage = peeledStorage;
    }

    @NotNull
    public Branch getRef() {
        return ref;
    }

    @Nullable
    public Branch getPeeled() {
        return peeled;
    }

    public boolean isSymbolic() {
        return symbolic;
    }

    @Nullable
    public RefStorage getStorage() {
        return storage;
    }

    @Nullable
    public Boolean isDetached() {
        return detached;
    }

    @Nullable
    Branch getTarget() {
        return target;
    }

    @Nullable
    public RefStorage getPeeledStorage() {
        return peeledStorage;
    }

    /** The upstream branch, if it exists. */
    @Nullable
    public Branch getUpstream() {
        return peeled;
    }

    /** The upstream branch that the branch's merge setting names, whether it exists or not. */
    @Nullable
    public Branch getUpstreamTracked() {
        return resolved;
    }

    /** The remote that the branch's pushRemote setting names. */
    @Nullable
    public RefStorage getPushRemote() {
        return peeledStorage;
    }

    @Nullable
    public Branch getResolved() {
        return resolved;
    }
}
