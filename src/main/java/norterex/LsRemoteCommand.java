/*
 * Lists refs on a remote with `git ls-remote --symref`, limited to one prefix pattern plus HEAD.
 * The output is parsed by a RemoteRefsCollector, which is returned as the RemoteRefs result.
 * lookupRef narrows the pattern to a branch's full name, then picks that branch from the collected
 * map, giving null when it is absent.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LsRemoteCommand extends GitOperation {
    private final Path gitDir;
    private final ObjectIdFactory idFactory;
    private final GitConfigLocations remoteConfig;

    public LsRemoteCommand(@NotNull Path gitDir, @NotNull GitClient client, @Nullable ObjectIdFactory idFactory, @NotNull GitConfigLocations remoteConfig) {
        super(client.createCommand());
        this.gitDir = gitDir;
        this.idFactory = idFactory;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Return the id on a remote repository, or {@code null} if ref does not exist in that remote.
     */
    public @Nullable ObjectId lookupRef(@NotNull LocationSource remote, @NotNull Branch branch, @NotNull OutputMode handler, @NotNull CancelToken cancelToken) throws GitException {
        // The pattern is the full name plus "*", so refs/heads/main also matches
        // refs/heads/main-old; the exact Branch key lookup then picks only the requested ref.
        RemoteRefs refs = listRefs(remote, branch.getFullName(), handler, cancelToken);
        return (ObjectId) refs.getRefs().get(branch);
    }

    public @NotNull RemoteRefs listRefs(@NotNull LocationSource remote, @NotNull OutputMode handler, @NotNull CancelToken cancelToken) throws GitException {
        return listRefs(remote, "refs/heads/", handler, cancelToken);
    }

    public @NotNull RemoteRefs listRefs(@NotNull LocationSource remote, @NotNull String prefix, @NotNull OutputMode handler, @NotNull CancelToken cancelToken) throws GitException {
        // The token is marked interactive before any remote access.
        cancelToken.setInteractive(true);
        Credentials credentials = Credentials.forRemote(remote);
        // Credentials start from forRemote and are replaced by findRemote's result; if findRemote
        // throws, the forRemote value is kept.
        try {
            credentials = FetchCommand.findRemote(gitDir, remote, remoteConfig);
        } catch (GitException | RefException ignored) {
        }
        // Null only if findRemote returns null, or if forRemote gave null and findRemote then
        // threw.
        if (credentials == null) {
            throw new GitException("Invalid remote URL");
        }
        String remoteUrl = remote.getLocationString();

        PathList cmd;
        cmd = new PathList("ls-remote");
        cmd.add("--symref");
        cmd.add(remoteUrl);
        cmd.add(prefix + "*");
        // With --symref, asking for HEAD too makes the remote report which branch HEAD points to.
        cmd.add("HEAD");
        RemoteRefsCollector merge = new RemoteRefsCollector(handler, idFactory);
        // No exit statuses are allowed here, so any non-zero ls-remote exit is thrown; otherwise
        // the collector itself holds the parsed refs.
        createRunner(gitDir, cmd).setCredentials(credentials).setCancelToken(cancelToken).runWithHandler(merge);
        return merge;
    }
}
