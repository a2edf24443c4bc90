/*
 * Rebuilds a snapshot of an ongoing bisect from the repository's admin directory. load checks that
 * the repository is bisecting and reads BISECT_START to resolve the start point and the current
 * commit. It then replays BISECT_LOG into lists of good and bad commits, and any failure along the
 * way yields null instead of an exception. Callers can only read the result, which reports whether
 * both verdicts exist and whether a commit is still unmarked.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectState {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.core.bisect");
    private final OptionalName startRef;
    private final ShaNamed currentCommit;
    private final List goodCommits;
    private final List badCommits;
    /**
     * Set when the log held any line besides a comment, a bare start or a good/bad verdict; it
     * makes both unmarked queries answer false.
     */
    private final boolean hasUnsupportedLines;

    @Nullable
    public static BisectState load(Repository2 repo) {
        try {
            if (repo.getRepositoryState() != StateType.BISECTING) {
                return null; // invalid state => halt
            }

            // A missing BISECT_START is treated like a non-bisecting state: there is nothing to
            // restore.
            String startContent = TextFiles.readOrNull(repo.getAdminDir().resolve("BISECT_START"));
            if (startContent == null) {
                return null;
            }

            ObjectIdFactory ConverterId = repo.getRefMap();

            NamedObject l;
            // BISECT_START holds either an object id, which is peeled to its commit, or a branch
            // name.
            if (ConverterId.isValid(startContent)) {
                l = new ObjectIdWrapper(repo.peelToCommit(ConverterId.fromString(startContent)));
            } else {
                l = Branch.parse(startContent);
            }

            Path terms = repo.getAdminDir().resolve("BISECT_LOG");
            String termsContent = TextFiles.readOrNull(terms);
            if (termsContent == null) {
                return null;
            }

            boolean hasUnsupported = false;
            ShaNamed currentCommit = repo.requireRevision(l);
            List goodCommits = new ArrayList();
            List badCommits = new ArrayList();

            for (String line : TextUtils.split(termsContent, false)) {
                // Only the exact text "git bisect start" is skipped; a start line with arguments,
                // such as "git bisect start abc def", falls through and counts as unsupported.
                if (line.startsWith("#") || line.equals("git bisect start")) {
                    continue;
                }

                ObjectId id;
                if (line.startsWith("git bisect good ")) {
                    id = ConverterId.fromStringOrThrow(line.substring("git bisect good ".length()));
                    if (id != null) {
                        goodCommits.add(repo.peelToCommit(id));
                        continue;
                    }
                }

                if (line.startsWith("git bisect bad ")) {
                    id = ConverterId.fromStringOrThrow(line.substring("git bisect bad ".length()));
                    if (id != null) {
                        badCommits.add(repo.peelToCommit(id));
                        continue;
                    }
                }

                // Reached for any other verb, for example "git bisect skip abc", which is logged
                // but not recorded in either list.
                LOG.warn("Unsupported line: " + line + " in " + PathUtils.describe(terms));
                hasUnsupported = true;
            }

            return new BisectState(l, currentCommit, goodCommits, badCommits, hasUnsupported);
        } catch (GitException e) {
            LOG.error(e.getMessage());
            return null;
        }
    }

    private BisectState(@NotNull OptionalName startRef, @NotNull ShaNamed currentCommit, List goodCommits, List badCommits, boolean hasUnsupportedLines) {
        this.startRef = startRef;
        this.currentCommit = currentCommit;
        this.goodCommits = goodCommits;
        this.badCommits = badCommits;
        this.hasUnsupportedLines = hasUnsupportedLines;
    }

    @NotNull
    public OptionalName getStartRef() {
        return this.startRef;
    }

    @NotNull
    public ShaNamed getCurrentCommit() {
        return this.currentCommit;
    }

    public List getGoodCommits() {
        // Read-only views over the internal lists, so callers cannot alter the recorded verdicts.
        return Collections.unmodifiableList(this.goodCommits);
    }

    public List getBadCommits() {
        return Collections.unmodifiableList(this.badCommits);
    }

    public boolean hasGoodAndBad() {
        return this.goodCommits.size() > 0 && this.badCommits.size() > 0;
    }

    public boolean isActive() {
        return hasGoodAndBad();
    }

    public boolean isUnmarked(@Nullable ShaNamed id) {
        // With unsupported lines nothing counts as unmarked; otherwise null counts as unmarked,
        // and a commit is unmarked when it appears in neither list.
        return this.hasUnsupportedLines ? false : id == null || !this.goodCommits.contains(id) && !this.badCommits.contains(id);
    }

    public boolean isUnmarkedCommit(@Nullable ShaNamed id) {
        return this.hasUnsupportedLines ? false : id == null || !this.goodCommits.contains(id) && !this.badCommits.contains(id);
    }
}
