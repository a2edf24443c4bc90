/*
 * Builds an in-memory mailmap lazily from up to three sources (the work tree's .mailmap, the file
 * named by mailmap.file and the blob named by mailmap.blob) and rewrites identities through it. A
 * bare repository without mailmap.blob reads HEAD:.mailmap instead. Sources are read in that order
 * into one map, so a later line with the same key replaces an earlier one. map runs run on first
 * use, then looks an identity up by name plus email and falls back to the email alone.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the mailmap of a repository (the work tree's .mailmap, the file named by mailmap.file and the blob named by mailmap.blob)
 * and maps identities by it.
 */
public class Maintenance implements Mapper {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.core.mailmap");

    @NotNull
    private final RepositoryLayout layout;
    @NotNull
    private final RepositoryConfig config;
    @NotNull
    private final ObjectDatabase objectDatabase;
    @NotNull
    private final RefStore refStore;
    // keyed by "name\0email" (lower-case email) and by "\0email"; values are {name, email}, either may be null
    private volatile Map<String, String[]> entries;

    public Maintenance(@NotNull RepositoryLayout layout, @NotNull RepositoryConfig config, @NotNull ObjectDatabase objectDatabase, @NotNull RefStore refStore) {
        this.layout = layout;
        this.config = config;
        this.objectDatabase = objectDatabase;
        this.refStore = refStore;
    }

    public void run() throws ConfigException, RefException {
        config.ensureLoaded();
        final Map<String, String[]> map = new HashMap<>();
        final Path workTree = layout.getWorkTree();
        if (workTree != null) {
            readFile(workTree.resolve(".mailmap"), map);
        }
        // Path.resolve keeps an absolute mailmap.file as given and resolves a relative one against
        // the common directory.
        final String file = config.findValue("mailmap", null, "file");
        if (file != null) {
            readFile(layout.getCommonDir().resolve(file), map);
        }
        String blob = config.findValue("mailmap", null, "blob");
        // A bare repository has no work tree .mailmap, so without a configured blob the file is
        // read from HEAD's tree.
        if (blob == null && layout.isBare()) {
            blob = "HEAD:.mailmap";
        }
        if (blob != null) {
            readBlob(blob, map);
        }
        // Each run builds a fresh map and publishes it in one volatile write, so readers see
        // either the old map or the complete new one.
        entries = map;
    }

    @NotNull
    @Override
    public PersonIdent map(@NotNull PersonIdent ident) {
        // Reads the volatile field once, so all lookups below use the same map even if run
        // replaces it meanwhile.
        Map<String, String[]> map = entries;
        if (map == null) {
            try {
                run();
            } catch (ConfigException e) {
                LOG.warn(e.getMessage(), e);
                // A config failure leaves an empty map, so later calls return identities unchanged
                // instead of trying run again.
                entries = new HashMap<>();
            }
            map = entries;
        }
        if (map.isEmpty() || ident.getEmailAddress() == null) {
            return ident;
        }
        final String email = ident.getEmailAddress().toLowerCase(Locale.ROOT);
        String[] found = map.get(ident.getName() + "\0" + email);
        if (found == null) {
            found = map.get("\0" + email);
        }
        if (found == null) {
            return ident;
        }
        // A null part of the entry keeps the identity's own name or email; the time and zone
        // offset are carried over.
        final String name = found[0] != null ? found[0] : ident.getName();
        final String mail = found[1] != null ? found[1] : ident.getEmailAddress();
        return new PersonIdent(name, mail, ident.getWhen(), ident.getTimeZoneOffset());
    }

    private static void readFile(@NotNull Path file, @NotNull Map<String, String[]> map) {
        // A missing file is skipped without logging; a read error is logged and adds no lines,
        // since all lines are read before parsing.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                parseLine(line, map);
            }
        } catch (IOException e) {
            LOG.warn("Could not read " + file + ": " + e.getMessage());
        }
    }

    private void readBlob(@NotNull String spec, @NotNull Map<String, String[]> map) {
        try {
            // Resolves a revision:path spec such as HEAD:.mailmap to an object id; null means
            // nothing is there, which is not logged.
            final ObjectId id = TreePathFinder.resolveObject(spec, objectDatabase, refStore, layout.getObjectFormat());
            if (id == null) {
                return;
            }
            final GitObject object = objectDatabase.open(id, GitObjectType.blob);
            // Decodes the blob as UTF-8, either from its bytes in memory or by reading its stream;
            // an IOException from the stream becomes a GitException so the catch below logs it.
            final String text = object instanceof ByteArrayObject ? new String(((ByteArrayObject) object).getData(), StandardCharsets.UTF_8) : (String) ((BlobObject) object).readWith(in -> {
                try {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new GitException(e);
                }
            });
            for (String line : text.split("\n")) {
                parseLine(line, map);
            }
        } catch (GitException | RefException e) {
            LOG.warn("Could not read mailmap blob " + spec + ": " + e.getMessage());
        }
    }

    private static void parseLine(@NotNull String line, @NotNull Map<String, String[]> map) {
        // Everything from '#' on is dropped, even inside a name.
        final int hash = line.indexOf('#');
        if (hash >= 0) {
            line = line.substring(0, hash);
        }
        final int open1 = line.indexOf('<');
        final int close1 = line.indexOf('>', open1 + 1);
        // A line without a complete first <email> adds nothing.
        if (open1 < 0 || close1 < 0) {
            return;
        }
        final String properName = emptyToNull(line.substring(0, open1).trim());
        final String properEmail = emptyToNull(line.substring(open1 + 1, close1).trim());
        final String rest = line.substring(close1 + 1);
        final int open2 = rest.indexOf('<');
        final int close2 = rest.indexOf('>', open2 + 1);
        if (open2 < 0 || close2 < 0) {
            if (properEmail != null) {
                map.put("\0" + properEmail.toLowerCase(Locale.ROOT), new String[]{properName, null});
            }
            return;
        }
        final String commitName = emptyToNull(rest.substring(0, open2).trim());
        final String commitEmail = rest.substring(open2 + 1, close2).trim().toLowerCase(Locale.ROOT);
        // With two pairs the second is the commit identity: "Jo <jo@new> Joe <J@old>" gives key
        // "Joe\0j@old" to {Jo, jo@new}; without a commit name the key starts with "\0" and serves
        // as the email-only fallback in map.
        final String key = (commitName != null ? commitName : "") + "\0" + commitEmail;
        map.put(key, new String[]{properName, properEmail});
    }

    @Nullable
    private static String emptyToNull(@NotNull String s) {
        return s.isEmpty() ? null : s;
    }
}
