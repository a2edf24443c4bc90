/*
 * Checks that every object id in a set can be read from a repository. When the in-process check
 * fails, the ids are piped to git cat-file --batch-check in the given directory, and success needs
 * a clean exit, no missing object in the output and a second in-process check that passes. The
 * flagged and strict variants run the same check.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the Git executable fetch the objects a partial clone lacks, then checks they are present.
 */
final class RepositoryChecker implements ObjectSetChecker {
    @NotNull
    private final GitClient client;
    @NotNull
    private final Path dir;

    RepositoryChecker(@NotNull GitClient client, @NotNull Path dir) {
        this.client = client;
        this.dir = dir;
    }

    @Override
    public boolean checkTrees(@NotNull Set objects, @NotNull Repository2 repository) throws GitException {
        if (ObjectSetChecker.allPresent(objects, repository)) {
            return true;
        }
        // cat-file fetches missing objects from the promisor remote
        final StringBuilder ids = new StringBuilder();
        for (Object id : objects) {
            // One full hex id per line, the input batch-check reads; every element is cast to
            // ObjectId.
            ids.append(((ObjectId) id).toHex()).append('\n');
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final int exitCode = client.execute(PathList.of("cat-file", "--batch-check"), dir, out, err,
                new ByteArrayInputStream(ids.toString().getBytes(StandardCharsets.UTF_8)), null, null, Charsets.UTF_8);
        // batch-check prints "<id> missing" for each absent object, so any such line fails the
        // check; the final allPresent makes sure the objects are now readable in-process too.
        return exitCode == 0 && !out.toString(StandardCharsets.UTF_8).contains(" missing") && ObjectSetChecker.allPresent(objects, repository);
    }

    @Override
    public boolean checkTreesFlagged(@NotNull Set objects, boolean ignoreNonTrees, @NotNull Repository2 repository) throws GitException {
        // ignoreNonTrees has no effect here.
        return checkTrees(objects, repository);
    }

    @Override
    public boolean checkTreesStrict(@NotNull Set objects, @NotNull Repository2 repository) throws GitException {
        return checkTrees(objects, repository);
    }

    @Override
    public String toString() {
        return "git (" + dir + ")";
    }
}
