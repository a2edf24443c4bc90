package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the git attributes and the configuration of a repository tell about how a file is compared: its textconv
 * command, its encodings, the line endings it should have in the working tree and whether it is stored in LFS.
 */
final class DiffSupport {
    /**
     * Only this many leading bytes are searched for a zero byte. A file that is binary only
     * further in counts as text.
     */
    private static final int BINARY_PROBE = 8000;

    private DiffSupport() {
    }

    /** The textconv command of the file's diff driver, null if it has none. */
    @Nullable
    static String findTextconv(@NotNull NodeInfo info, @NotNull GitConfigLocations config) throws GitException {
        final String driver = attributesOf(info.getRepoRef().getPath(), info.getContext()).get("diff");
        // "true" and "false" mean diff is set or unset (binary included), and neither names a
        // driver.
        if (driver == null || driver.equals("true") || driver.equals("false")) {
            return null;
        }
        // Looks up diff.<driver>.textconv in the repository's configuration.
        return PooledRepository.getConfig(info.getRepoRef().getPath(), config).findValue("diff", driver, "textconv");
    }

    /** The {@code encoding} of the file and its {@code working-tree-encoding}, each null if not set. */
    @NotNull
    static BaseInfo getAttributes(@NotNull NodeInfo info, @NotNull GitConfigLocations config) throws GitException {
        final Map<String, String> attributes = attributesOf(info.getRepoRef().getPath(), info.getContext());
        String encoding = valueOf(attributes.get("encoding"));
        // Without an encoding attribute, gui.encoding from the configuration is used.
        if (encoding == null) {
            encoding = PooledRepository.getConfig(info.getRepoRef().getPath(), config).findValue("gui", null, "encoding");
        }
        return new BaseInfo(encoding, valueOf(attributes.get("working-tree-encoding")));
    }

    /**
     * The line ending the file should have in the working tree, null if Git does not convert it.
     *
     * @param detectBinary whether a file without a {@code text} attribute is left alone when its content is binary
     */
    @Nullable
    static LineEnding getStatus(@NotNull NodeInfo info, @NotNull StreamSource content, boolean detectBinary, @NotNull Config config) throws GitException, ExecException {
        final Map<String, String> attributes = attributesOf(info.getRepoRef().getPath(), info.getContext());
        final String text = attributes.get("text");
        final String eol = attributes.get("eol");
        // -text, or the binary macro, means the file is never converted.
        if ("false".equals(text)) {
            return null;
        }
        final String autocrlf = config.findValue("core", null, "autocrlf");
        // With no text or eol attribute, only core.autocrlf set to true or input turns conversion
        // on.
        if (text == null && eol == null && !"true".equalsIgnoreCase(autocrlf) && !"input".equalsIgnoreCase(autocrlf)) {
            return null;
        }
        // An explicit text attribute skips the binary probe; text=auto, eol alone and autocrlf are
        // all subject to it.
        if (!"true".equals(text) && detectBinary && isBinary(content)) {
            return null;
        }
        if (eol != null) {
            // eol wins over autocrlf; any value other than crlf gives LF.
            return "crlf".equals(eol) ? LineEnding.CRLF : LineEnding.LF;
        }
        if ("true".equalsIgnoreCase(autocrlf)) {
            return LineEnding.CRLF;
        }
        if ("input".equalsIgnoreCase(autocrlf)) {
            return LineEnding.LF;
        }
        // Reached only when text is set and autocrlf is neither true nor input. core.eol=crlf
        // gives CRLF, anything else gives LF.
        final String coreEol = config.findValue("core", null, "eol");
        return "crlf".equalsIgnoreCase(coreEol) ? LineEnding.CRLF : LineEnding.LF;
    }

    /** Whether the file is to be stored as an LFS object, null if not. */
    @Nullable
    static LfsExpectation getLfsState(@NotNull ContextRef path, @NotNull PooledRepository repository) throws GitException {
        final Map<String, String> attributes = attributesOf(repository.getPath(), path);
        if (!"lfs".equals(attributes.get("filter"))) {
            return null;
        }
        return "true".equals(attributes.get("lockable")) ? LfsExpectation.lockable : LfsExpectation.handled;
    }

    private static boolean isBinary(@NotNull StreamSource content) throws ExecException {
        try (InputStream in = content.openStream()) {
            // Reads at most BINARY_PROBE bytes; a shorter file is searched in full.
            final byte[] bytes = in.readNBytes(BINARY_PROBE);
            for (byte b : bytes) {
                if (b == 0) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new ExecException(e);
        }
    }

    @Nullable
    private static String valueOf(@Nullable String value) {
        // Set and unset states carry no value, so they count as not given.
        return value == null || value.equals("true") || value.equals("false") ? null : value;
    }

    /** The attributes the .gitattributes files of the working tree and info/attributes assign to the file. */
    @NotNull
    private static Map<String, String> attributesOf(@NotNull Path root, @NotNull ContextRef file) throws GitException {
        final List<ContextRef> dirs = new ArrayList<>();
        // Walks from the nearest directory upward and prepends each one, which leaves the list in
        // order from the root downward. The root is excluded because its file is applied on its
        // own.
        for (ContextRef dir = file.getParent(); dir != null && !dir.isRoot(); dir = dir.getParent()) {
            dirs.addFirst(dir);
        }
        final Map<String, String> attributes = new HashMap<>();
        try {
            // The order is root, then deeper directories, then info/attributes. Later puts
            // overwrite earlier ones, so the deeper file and info/attributes win.
            apply(root.resolve(".gitattributes"), "", file, attributes);
            for (ContextRef dir : dirs) {
                // The directory prefix makes that file's patterns relative to its own directory.
                apply(ContextRef.resolve(root, dir).resolve(".gitattributes"), dir.getPathString() + "/", file, attributes);
            }
            apply(PooledRepository.gitDirOf(root).resolve("info").resolve("attributes"), "", file, attributes);
        } catch (IOException e) {
            throw new GitException(e);
        }
        return attributes;
    }

    private static void apply(@NotNull Path attributesFile, @NotNull String dir, @NotNull ContextRef file, @NotNull Map<String, String> attributes) throws IOException {
        if (!Files.isRegularFile(attributesFile)) {
            return;
        }
        for (String line : Files.readString(attributesFile, StandardCharsets.UTF_8).split("\r?\n")) {
            final String[] parts = line.trim().split("\\s+");
            // Comment lines, lines with no attribute and patterns starting with "!" are skipped.
            if (parts.length < 2 || parts[0].startsWith("#") || parts[0].startsWith("!")
                || !EolAttributes.Rule.toPattern(parts[0], dir, false).matcher(file.getPathString()).matches()) {
                continue;
            }
            for (int i = 1; i < parts.length; i++) {
                final String attribute = parts[i];
                final int eq = attribute.indexOf('=');
                // binary expands to -diff -merge -text.
                if (attribute.equals("binary")) {
                    attributes.put("diff", "false");
                    attributes.put("merge", "false");
                    attributes.put("text", "false");
                } else if (eq > 0) {
                    attributes.put(attribute.substring(0, eq), attribute.substring(eq + 1));
                } else if (attribute.startsWith("-")) {
                    attributes.put(attribute.substring(1), "false");
                } else if (attribute.startsWith("!")) {
                    // "!name" drops an earlier setting, so the attribute is unspecified again.
                    attributes.remove(attribute.substring(1));
                } else {
                    attributes.put(attribute, "true");
                }
            }
        }
    }
}
