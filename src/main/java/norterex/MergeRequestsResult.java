package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The merge requests of a GitLab project loaded for the current user, together with that user and the project.
 */
public final class MergeRequestsResult {
    @NotNull
    private final List entries;
    @NotNull
    private final AuthorIdentity author;
    @NotNull
    private final GitLabProjectInfo project;

    public MergeRequestsResult(@NotNull List entries, @NotNull AuthorIdentity author, @NotNull GitLabProjectInfo project) {
        this.entries = entries;
        this.author = author;
        this.project = project;
    }

    @NotNull
    public List getEntries() {
        return entries;
    }

    @NotNull
    public AuthorIdentity getAuthor() {
        return author;
    }

    @NotNull
    public GitLabProjectInfo getProject() {
        return project;
    }
}
