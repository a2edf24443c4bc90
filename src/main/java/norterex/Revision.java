/*
 * Identifies a commit in a blame origin together with its parents and an optional label. It stamps
 * a version from a static counter shared by all instances. Creation and each label change take the
 * next counter value, so a higher version marks the revision created or relabelled more recently.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Revision {

    private static long versionCounter = 0L;
    private final BlameOrigin repo;
    private final ObjectId commitId;
    private final List parents;
    private TreeChange label;
    private long version;

    public Revision(@NotNull BlameOrigin repo, @NotNull ObjectId commitId, @NotNull List parents) {
        this.repo = repo;
        this.commitId = commitId;
        this.parents = parents;
        ++versionCounter;
        this.version = versionCounter;
    }

    @NotNull
    public BlameOrigin getRepo() {
        return this.repo;
    }

    @NotNull
    public ObjectId getConfig() {
        return this.commitId;
    }

    /**
     * The view is read-only, but it wraps the list passed to the constructor, so later changes to
     * that list show through.
     */
    @NotNull
    public List getParents() {
        return Collections.unmodifiableList(this.parents);
    }

    @Nullable
    public TreeChange getLabel() {
        return this.label;
    }

    /**
     * The check is by reference: the same label object leaves the version alone, while an equal
     * but distinct object still takes a new one.
     */
    public void setLabel(@Nullable TreeChange label) {
        if (this.label != label) {
            this.label = label;
            ++versionCounter;
            this.version = versionCounter;
        }

    }

    public long getVersion() {
        return this.version;
    }
}
