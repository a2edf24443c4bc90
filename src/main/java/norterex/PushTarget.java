/*
 * Result of push preparation: the storage to push to, an optional upstream branch to set, whether
 * a push is needed, and an optional action that performs the push for a commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PushTarget
{

    public final RefStorage target;

    public final Branch upstream;

    public final boolean shouldPush;

    public PushTarget(@NotNull RefStorage target, @Nullable Branch upstream, boolean shouldPush)
    {

        this.target = target;
        this.upstream = upstream;
        this.shouldPush = shouldPush;
    }

    @Nullable
    private java.util.function.Consumer<ObjectId> pusher;

    /** Sets how the push to this target runs once a commit is made. */
    @NotNull
    public PushTarget withPusher(@NotNull java.util.function.Consumer<ObjectId> pusher)
    {
        this.pusher = pusher;
        return this;
    }

    public void push(@NotNull ObjectId commitId)
    {
        // Does nothing when no push is needed or when no pusher has been set.
        if (shouldPush && pusher != null) {
            pusher.accept(commitId);
        }
    }
}
