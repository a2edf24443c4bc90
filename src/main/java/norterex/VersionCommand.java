/*
 * Reads the output of "flow version" and runs other flow subcommands through the repository's
 * command runner.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VersionCommand extends RepoCommand {
    @Nullable
    public static String getGitVersion(@NotNull GitClient client) throws GitException {
        GitOperation gitOperation = new GitOperation(client.createCommand());
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        ByteArrayInputStream stdin = new ByteArrayInputStream(new byte[0]);
        // Runs with the parent directory of client.getPath(), an empty stdin and buffered output.
        // A non-zero exit returns null instead of throwing; otherwise the trimmed stdout is
        // returned.
        GitCommandRunner createRunner = gitOperation.createRunner(client.getPath().getParent(), PathList.of("flow", new String[]{"version"}));
        int exitCode = createRunner.execute(new ByteArrayStreams(stdout, stderr, stdin), Charsets.UTF_8);
        if (exitCode != 0) {
            return null;
        }
        return stdout.toString(StandardCharsets.UTF_8).trim();
    }

    public VersionCommand(@NotNull GitCommandContext context) {
        super(context);
    }

    public void runFlowCommand(@NotNull String command, @NotNull List args, @NotNull OutputMode mode) throws GitException {
        PathList w = new PathList("flow");
        w.add(command);
        // args follow the subcommand in the order given.
        w.addAll(args);
        runCommand(w, mode);
    }
}
