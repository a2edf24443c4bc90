/*
 * Computes, and with write also stores, the git object id of content from an input stream. It runs
 * git hash-object with the data on stdin and parses its stdout.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HashObject extends RepoCommand {
    public HashObject(@NotNull GitCommandContext context) {
        super(context);
    }

    public ObjectId hashObject(@Nullable ContextRef file, InputStream data, boolean noFilters, boolean write) throws GitException {
        // Exactly one of file and noFilters must be given. A path lets git apply that path's
        // filters and attributes, while noFilters hashes the bytes as they are.
        Assertions.check(file != null ^ noFilters);
        PathList w = new PathList("hash-object");
        w.add("--stdin");
        if (noFilters) {
            w.add("--no-filters");
        } else {
            w.add("--path");
            // The path goes to git relative and with forward slashes, so platform separators are
            // replaced.
            w.add(toRelativePath(resolvePath(Assertions.checkNotNull(file))).replace(File.separatorChar, '/'));
        }
        if (write) {
            w.add("-w");
        }
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        HashStreams stream = new HashStreams(this, stdout, stderr, data);
        GitCommandRunner createProcess = createProcess(w);
        int exitCode = createProcess.execute(stream, Charsets.UTF_8);
        if (exitCode != 0) {
            throw new GitCommandFailedException("hash-object failed", new String(stderr.toByteArray(), StandardCharsets.UTF_8));
        }
        // The trailing newline is trimmed before fromStringStrict parses the id.
        return getConfig().fromStringStrict(new String(stdout.toByteArray(), StandardCharsets.UTF_8).trim());
    }
}
