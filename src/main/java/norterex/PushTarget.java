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
}
