/*
 * Immutable value for a GitLab project as the REST API reports it: id, numeric iid, URL, fork
 * parent, default branch and whether issues are enabled. The one parent field answers both
 * getParentRepoId and getIssueProject.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitLab project as the REST API describes it.
 */
public final class ProjectInfo implements GitLabProjectInfo {
    @NotNull
    private final GitLabProject id;
    private final int iid;
    @Nullable
    private final Location url;
    @Nullable
    private final GitLabProject parent;
    @Nullable
    private final Branch defaultBranch;
    private final boolean issuesEnabled;

    public ProjectInfo(@NotNull GitLabProject id, int iid, @Nullable Location url, @Nullable GitLabProject parent,
                       @Nullable Branch defaultBranch, boolean issuesEnabled) {
        this.id = id;
        this.iid = iid;
        this.url = url;
        this.parent = parent;
        this.defaultBranch = defaultBranch;
        this.issuesEnabled = issuesEnabled;
    }

    @Override
    @NotNull
    public GitLabProject getId() {
        return id;
    }

    /** The numeric id of the project. */
    public int getIid() {
        return iid;
    }

    @Override
    @Nullable
    public Location getUrl() {
        return url;
    }

    @Override
    @Nullable
    public GitLabProject getParentRepoId() {
        return parent;
    }

    @Override
    @Nullable
    public Branch getDefaultBranch() {
        return defaultBranch;
    }

    @Override
    @NotNull
    public List<Branch> getBranches() {
        // The branch list comes from the default branch alone. It is empty without one, otherwise
        // an immutable one-element list.
        return defaultBranch != null ? List.of(defaultBranch) : Collections.emptyList();
    }

    @NotNull
    public Boolean isIssuesEnabled() {
        // The primitive field is autoboxed, so the returned Boolean is never null.
        return issuesEnabled;
    }

    /** Where the issues are when the project has none of its own: the project it was forked from. */
    @Nullable
    public GitLabProject getIssueProject() {
        // Returns the same parent as getParentRepoId, so it is null for a project without a parent
        // no matter what issuesEnabled says.
        return parent;
    }
}
