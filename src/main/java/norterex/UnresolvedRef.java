package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ref that is not peeled and has no peeled object id.
 */
class UnresolvedRef extends ObjectRef {

    /**
     * Never peeled: isPeeled is always false and peeledId always null, so callers must handle a
     * null peeled id.
     */
    public UnresolvedRef(@NotNull String name, @NotNull ObjectId objectId) {
        super(name, objectId);
    }

    @Override
    public boolean isPeeled() {
        return false;
    }

    @Override
    @Nullable
    public ObjectId peeledId() {
        return null;
    }
}
