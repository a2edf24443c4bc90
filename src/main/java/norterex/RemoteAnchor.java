package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Key and URI both come from the remote's name, but equality and hash use the whole remote, so two
 * remotes with the same name may still be different anchors.
 */
public class RemoteAnchor implements Anchor {

    private final UserIdentity remote;

    RemoteAnchor(@NotNull UserIdentity remote) {
        this.remote = remote;
    }

    @Override
    public String getKey() {
        return this.remote.getName();
    }

    @Override
    public String getUri() {
        return "remote://" + this.remote.getName();
    }

    @Override
    public final String toString() {
        return getUri();
    }

    @Override
    public final int hashCode() {
        return this.remote.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && o.getClass() == getClass()) {
            RemoteAnchor other = (RemoteAnchor) o;
            return Objects.equals(this.remote, other.remote);
        }
        return false;
    }
}
