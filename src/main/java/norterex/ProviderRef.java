package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The ref of a pull request that a hosting provider marks on the pull request's commit in the log.
 */
public final class ProviderRef implements OverlapProvider {
    @NotNull
    private final RefName ref;
    @NotNull
    private final ObjectId objectId;
    @NotNull
    private final AbstractHostingProvider provider;

    public ProviderRef(@NotNull RefName ref, @NotNull ObjectId objectId, @NotNull AbstractHostingProvider provider) {
        this.ref = ref;
        this.objectId = objectId;
        this.provider = provider;
    }

    @NotNull
    public RefName getRef() {
        return ref;
    }

    @NotNull
    public ObjectId getObjectId() {
        return objectId;
    }

    @NotNull
    public AbstractHostingProvider getProvider() {
        return provider;
    }

    @Override
    public EdgeStyle getRevision() {
        return EdgeStyle.ringStyle;
    }

    // the ref of a pull request exists only while the pull request is open
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProviderRef other && ref.equals(other.ref) && objectId.equals(other.objectId) && provider == other.provider;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ref, objectId);
    }
}
