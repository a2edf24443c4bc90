/*
 * Ref-tree entry for pull-request data; it reads the base class's stored list back as pull
 * requests and exposes the ref storage and its identity. getRemote gives the name that remote
 * branches are qualified with.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ActionsRefEntry extends RefTreeEntryBase {
    ActionsRefEntry(long timestamp, @NotNull RepoSettings remoteId, @NotNull RepoSettings repositoryId, @NotNull AuthorIdentity remoteName, @NotNull List pullRequests, @NotNull HostingType hostingType, @NotNull RefStorage refStorage) {
        super(timestamp, remoteId, repositoryId, remoteName, pullRequests, hostingType, refStorage);
    }

    @NotNull
    public List<GitHubPullRequest> getPullRequests() {
        // The cast is unchecked: the list holds whatever the constructor received.
        return (List<GitHubPullRequest>) parents;
    }

    public UserIdentity getRemote() {
        return refStorage.getIdentity();
    }

    @NotNull
    public RefStorage getTree() {
        return refStorage;
    }
}
