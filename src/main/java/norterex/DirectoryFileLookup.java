/*
 * Works out the git attributes of one path: text mode, filter, ident and working-tree-encoding.
 * The two factories choose where .gitattributes files are read from, either the working tree or a
 * commit's tree; with no commit they fall back to the working tree. getAttributes visits the
 * directories from the root down to the file's parent and reads each one's .gitattributes. It then
 * reads the repository's info/attributes from disk. Every matching line is applied in that order,
 * so deeper directories override shallower ones and info/attributes overrides all of them.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the git attributes of a file from the .gitattributes files of its directories, read either from the working
 * tree or from the tree of a commit, and from the repository's info/attributes.
 */
final class DirectoryFileLookup {
    private static final String ATTRIBUTES_FILE = ".gitattributes";

    /**
     * Returns null when the file is absent; that content is then skipped, not treated as an error.
     */
    @FunctionalInterface
    private interface Source {
        /** The content of the file, null if there is none. */
        @Nullable
        byte[] read(@NotNull ContextRef file) throws IOException;
    }

    @NotNull
    private final Source source;
    @NotNull
    private final Path infoAttributes;

    private DirectoryFileLookup(@NotNull Source source, @NotNull Path gitDir) {
        this.source = source;
        // info/attributes is always read from the git directory on disk, even when the commit
        // source is used.
        this.infoAttributes = gitDir.resolve("info").resolve("attributes");
    }

    /** Reads the .gitattributes files of the working tree. */
    @NotNull
    static DirectoryFileLookup forFile(@NotNull ContextRef file, @NotNull PooledRepository repo) {
        final Path workTree = repo.getWorkTree();
        // Paths are resolved against the work tree at read time; the readFile helper gives null
        // for anything that is not a regular file.
        return new DirectoryFileLookup(path -> readFile(ContextRef.resolve(workTree, path)), repo.getGitDir());
    }

    /** Reads the .gitattributes files of the commit's tree; without a commit those of the working tree. */
    @NotNull
    static DirectoryFileLookup forFile(@NotNull ContextRef file, @Nullable ObjectId commitId, @NotNull PooledRepository repo) {
        if (commitId == null) {
            return forFile(file, repo);
        }
        return new DirectoryFileLookup(path -> {
            try {
                // GitException from reading the commit is wrapped in an IOException, to fit the
                // Source signature.
                return (byte[]) Repository2.readFileFromCommit(path, commitId, repo.getRepository(), StreamMapper::readBytes);
            } catch (GitException ex) {
                throw new IOException(ex);
            }
        }, repo.getGitDir());
    }

    @NotNull
    EffectiveAttributes getAttributes(@NotNull ContextRef file) throws IOException {
        final List<ContextRef> dirs = new ArrayList<>();
        // Walks up from the parent, stopping at the root. addFirst keeps the list in order from
        // the root down.
        for (ContextRef dir = file.getParent(); dir != null; dir = dir.isRoot() ? null : dir.getParent()) {
            dirs.addFirst(dir);
        }
        // Prepends the root when the chain is empty or does not start at the root, so the
        // top-level .gitattributes is always read first.
        if (dirs.isEmpty() || !dirs.getFirst().isRoot()) {
            dirs.addFirst(ContextRef.ROOT);
        }
        // A mutable accumulator with everything unset. Encoding is threaded separately through
        // apply's return value and joined into a new object at the end.
        final EffectiveAttributes attributes = new EffectiveAttributes(null, null, false, null);
        String encoding = null;
        for (ContextRef dir : dirs) {
            // The prefix ties each file's patterns to its directory; for example, dir src/main
            // gives "src/main/", and the root gives "".
            final String prefix = dir.isRoot() ? "" : dir.getPathString() + "/";
            encoding = apply(source.read(dir.isRoot() ? ContextRef.of(ATTRIBUTES_FILE) : dir.resolve(ATTRIBUTES_FILE)), prefix, file, attributes, encoding);
        }
        // Applied last with an empty prefix, so its lines win over every .gitattributes.
        encoding = apply(readFile(infoAttributes), "", file, attributes, encoding);
        return new EffectiveAttributes(attributes.text, attributes.filter, attributes.ident, encoding);
    }

    /** Applies the matching lines of the content in order, the later winning; returns the working-tree-encoding. */
    @Nullable
    private static String apply(@Nullable byte[] content, @NotNull String dir, @NotNull ContextRef file,
                                @NotNull EffectiveAttributes attributes, @Nullable String encoding) {
        if (content == null) {
            return encoding;
        }
        // Lines may end in LF or CRLF.
        for (String line : new String(content, StandardCharsets.UTF_8).split("\r?\n")) {
            // The first token is the pattern and the rest are attributes. A blank line yields one
            // token and is skipped. Lines whose pattern starts with # or ! are skipped, and the
            // pattern must match the whole path string.
            final String[] parts = line.trim().split("\\s+");
            if (parts.length < 2 || parts[0].startsWith("#") || parts[0].startsWith("!")
                || !EolAttributes.Rule.toPattern(parts[0], dir, false).matcher(file.getPathString()).matches()) {
                continue;
            }
            for (int i = 1; i < parts.length; i++) {
                final String attribute = parts[i];
                // A leading "-" marks unset and "!" marks unspecified; the mark is stripped before
                // the name is matched.
                final boolean unset = attribute.startsWith("-");
                final boolean unspecified = attribute.startsWith("!");
                final String name = unset || unspecified ? attribute.substring(1) : attribute;
                switch (name) {
                    case "binary" -> attributes.text = TextMode.FALSE;
                    // "text" gives TRUE, "-text" gives FALSE and "!text" gives null. "binary"
                    // gives FALSE whatever its mark.
                    case "text" -> attributes.text = unspecified ? null : unset ? TextMode.FALSE : TextMode.TRUE;
                    case "text=auto" -> attributes.text = TextMode.AUTO;
                    // A bare "filter", with any mark, clears the filter. "ident" is true only
                    // without a mark, and a bare working-tree-encoding clears the encoding.
                    case "filter" -> attributes.filter = null;
                    case "ident" -> attributes.ident = !unset && !unspecified;
                    case "working-tree-encoding" -> encoding = null;
                    default -> {
                        // Valued forms set the value; for example, "filter=lfs" sets the filter to
                        // "lfs". Any other attribute is ignored.
                        if (name.startsWith("filter=")) {
                            attributes.filter = name.substring("filter=".length());
                        } else if (name.startsWith("working-tree-encoding=")) {
                            encoding = name.substring("working-tree-encoding=".length());
                        }
                    }
                }
            }
        }
        return encoding;
    }

    @Nullable
    private static byte[] readFile(@NotNull Path file) throws IOException {
        // Missing or non-regular files give null, which apply treats as no lines.
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }
}
