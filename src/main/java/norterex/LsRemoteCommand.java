package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LsRemoteCommand extends GitOperation {
    private final Path gitDir;
    private final ObjectIdFactory refStore;
    private final GitConfigLocations remoteConfig;

    public LsRemoteCommand(@NotNull Path gitDir, @NotNull GitClient client, @Nullable ObjectIdFactory refStore, @NotNull GitConfigLocations remoteConfig) {
        super(client.createCommand());
        this.gitDir = gitDir;
        this.refStore = refStore;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Return the id on a remote repository, or {@code null} if ref does not exist in that remote.
     */
    public @Nullable ObjectId lookupRef(@NotNull LocationSource remote, @NotNull Branch branch, @NotNull OutputMode handler, @NotNull CancelToken options) throws GitException {
        RemoteRefs refs = listRefs(remote, branch.getFullName(), handler, options);
        return (ObjectId) refs.getRefs().get(branch);
    }

    public @NotNull RemoteRefs listRefs(@NotNull LocationSource remote, @NotNull OutputMode handler, @NotNull CancelToken options) throws GitException {
        return listRefs(remote, "refs/heads/", handler, options);
    }

    public @NotNull RemoteRefs listRefs(@NotNull LocationSource remote, @NotNull String prefix, @NotNull OutputMode handler, @NotNull CancelToken options) throws GitException {
        options.setInteractive(true);
        Credentials credentials = Credentials.forRemote(remote);
        try {
            credentials = FetchCommand.findRemote(gitDir, remote, remoteConfig);
        } catch (GitException | RefException ignored) {
        }
        if (credentials == null) {
            throw new GitException("Invalid remote URL");
        }
        String remoteUrl = remote.getLocationString();

        PathList cmd;
        cmd = new PathList("ls-remote");
        cmd.add("--symref");
        cmd.add(remoteUrl);
        cmd.add(prefix + "*");
        cmd.add("HEAD");
        RemoteRefsCollector merge = new RemoteRefsCollector(handler, refStore);
        createRunner(gitDir, cmd).setCredentials(credentials).setOptions(options).runWithHandler(merge);
        return merge;
    }
}
