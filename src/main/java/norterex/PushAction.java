package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A push registered for a kind of hosting provider; remembers whether the upstream branch is to be created.
 */
public abstract class PushAction implements InternalSetting {
    @NotNull
    private final String kind;
    private boolean createUpstream;

    protected PushAction(@NotNull String kind) {
        this.kind = kind;
    }

    @NotNull
    public String getKind() {
        return kind;
    }

    public boolean isCreateUpstream() {
        return createUpstream;
    }

    public void setCreateUpstream(boolean createUpstream) {
        this.createUpstream = createUpstream;
    }
}
