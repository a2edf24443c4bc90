package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The sources of changes under review that the working tree window shows, and the reviews contributed to its views.
 */
public final class ChangeSources {
    @NotNull
    private final List<HostingChangeSource> sources;
    @NotNull
    private final ReviewContributor reviews;

    public ChangeSources(@NotNull CommitChangeSource commits, @NotNull FileChangeSource files, @NotNull GitChangeSource refs,
                         @NotNull BranchChangeSource branches, @NotNull RemoteChangeSource remotes, @NotNull ReviewContributor reviews) {
        this.sources = List.of(commits, files, refs, branches, remotes);
        this.reviews = reviews;
    }

    @NotNull
    public List<HostingChangeSource> getSources() {
        return sources;
    }

    @NotNull
    public ReviewContributor getReviews() {
        return reviews;
    }
}
