/*
 * Pairs a commit with the path its file had there; two origins are equal when commit id and path
 * match, whatever else the commit info holds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The origin of blamed lines: a commit and the path the file had in it.
 */
public final class BlameOrigin {
    @NotNull private final CommitInfo4 info;
    @NotNull private final ObjectPath path;

    public BlameOrigin(@NotNull CommitInfo4 info, @NotNull ObjectPath path) {
        this.info = info;
        this.path = path;
    }

    @NotNull
    public CommitInfo4 getInfo() {
        return info;
    }

    @NotNull
    public ObjectPath getPath() {
        return path;
    }

    @NotNull
    public RepoKey getKey() {
        return new RepoKey(info.getId(), path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlameOrigin other && info.getId().equals(other.info.getId()) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Combines the same two parts that equals compares, so equal origins share a hash code.
        return info.getId().hashCode() * 31 + path.hashCode();
    }
}
