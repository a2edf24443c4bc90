/*
 * Rebuilds a text file from a unified diff by copying unchanged target lines and replaying each
 * hunk's context, removal and addition lines in order, then writes the result back. applyHunks
 * works only on in-memory lists and throws on any mismatch. apply catches that before writing, so
 * a patch that does not fit leaves the file untouched. Read and write failures are only logged.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Applies a unified diff to a settings file; a patch that does not fit leaves the file unchanged.
 */
public final class PatchApplier {
    private static final Logger log = LoggerFactory.getLogger("norterex.startup");
    /**
     * Captures the old start and the optional old count. The new range must be present but is
     * ignored.
     */
    private static final Pattern HUNK_HEADER = Pattern.compile("^@@ -(\\d+)(?:,(\\d+))? \\+\\d+(?:,\\d+)? @@");

    private PatchApplier() {
    }

    public static void apply(@NotNull final Path patchFile, @NotNull final Path targetFile) {
        try {
            final List<String> patch = Files.readAllLines(patchFile, StandardCharsets.UTF_8);
            // A missing target counts as empty, so a hunk at "-0,0" can create it.
            final List<String> target = Files.isRegularFile(targetFile) ? Files.readAllLines(targetFile, StandardCharsets.UTF_8) : new ArrayList<>();
            final List<String> result = applyHunks(patch, target);
            Files.write(targetFile, result, StandardCharsets.UTF_8);
            log.info("Applied " + patchFile + " to " + targetFile);
        } catch (final IOException | IllegalArgumentException e) {
            log.error("Failed to apply " + patchFile + " to " + targetFile, e);
        }
    }

    @NotNull
    private static List<String> applyHunks(@NotNull final List<String> patch, @NotNull final List<String> target) {
        final List<String> result = new ArrayList<>();
        int next = 0; // next line of the target that is not yet copied
        int i = 0;
        while (i < patch.size()) {
            final Matcher matcher = HUNK_HEADER.matcher(patch.get(i++));
            if (!matcher.find()) {
                continue;
            }
            final int oldStart = Integer.parseInt(matcher.group(1));
            // The old start is 1-based, and a count of 0 means insertion after that line. For
            // example, "-3,0" starts at index 3, while "-3,2" starts at index 2.
            final int start = matcher.group(2) != null && Integer.parseInt(matcher.group(2)) == 0 ? oldStart : oldStart - 1;
            // Hunks must come in ascending, non-overlapping order and start within the target.
            if (start < next || start > target.size()) {
                throw new IllegalArgumentException("hunk at line " + oldStart + " does not fit");
            }
            result.addAll(target.subList(next, start));
            next = start;
            for (; i < patch.size() && !patch.get(i).startsWith("@@"); i++) {
                final String line = patch.get(i);
                // An empty patch line counts as an empty context line.
                final char kind = line.isEmpty() ? ' ' : line.charAt(0);
                final String text = line.isEmpty() ? "" : line.substring(1);
                if (kind == '+') {
                    result.add(text);
                } else if (kind == ' ' || kind == '-') {
                    // Context and removed lines must equal the current target line exactly.
                    if (next >= target.size() || !target.get(next).equals(text)) {
                        throw new IllegalArgumentException("line " + (next + 1) + " does not match the patch");
                    }
                    if (kind == ' ') {
                        result.add(text);
                    }
                    next++;
                } else if (kind != '\\') {
                    break;
                }
            }
        }
        // Copies the target lines after the last hunk.
        result.addAll(target.subList(next, target.size()));
        return result;
    }
}
