package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The pushed versions of the pull requests as trees: each first version with the later versions below it.
 */
public final class VersionedCommitTree implements PullRequestResult {
    private final Map<ObjectId, VersionedCommitNode> roots = new LinkedHashMap<>();
    private final Map<ObjectId, String> shas = new LinkedHashMap<>();

    /** Adds the first version of a pull request, pushed as the commit with that id and hash. */
    public void add(@NotNull ObjectId commitId, @NotNull String sha, @NotNull VersionedCommitNode node) {
        roots.put(commitId, node);
        shas.put(commitId, sha);
    }
}
