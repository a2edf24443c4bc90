/*
 * Parses a packed-refs file line by line into a name-sorted list of refs, putting lines it cannot
 * parse into a list the caller supplies. Header traits decide the fully-peeled flag given to ref
 * lines and whether the file claims to be sorted, and a "^" line rewrites the ref just before it
 * with its peeled id. The constructor only stores already parsed lists for the getters.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the refs parsed from the {@code packed-refs} file, plus unparsable lines.
 */
public class PackedRefs {

    private static final Logger log = LoggerFactory.getLogger("norterex.core.refs.packed");
    /**
     * Orders refs by String.compareTo on their names, the same test read() uses to detect
     * out-of-order lines.
     */
    private static final Comparator<ObjectRef> refOrder = Comparator.comparing(ObjectRef::getName);
    private final Path path;

  private final List<ObjectRef> refs;

    private final List<String> unparsedLines;

    PackedRefs(@NotNull Path path, @NotNull List<ObjectRef> refs, @NotNull List<String> unparsedLines) {
        this.path = path;
        this.refs = refs;
        this.unparsedLines = unparsedLines;
    }

  public List<ObjectRef> getRefs() {
        return refs;
    }

    /**
     * Returns all lines that could not be parsed as refs.
     */
    public List<String> getUnparsedLines() {
        return unparsedLines;
    }

    /**
     * Parses the packed-refs file at {@code path}. Lines that cannot be parsed are added to {@code invalidLines}.
     * Returns an empty list if the file does not exist.
     */
  static List<ObjectRef> read(@NotNull Path path, @NotNull List<String> invalidLines,
                              @NotNull ObjectIdFactory resolver) throws IOException, InvalidObjectIdException {
    List<ObjectRef> refs = new ArrayList<>();

        long t0 = System.currentTimeMillis();
        // Stays false unless the header lists "sorted", so by default the list is sorted after
        // reading.
        boolean sorted = false;
        try {
            try (final BufferedReader br = new BufferedReader(new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8))) {
                String line;
                ObjectRef lastRef = null;
                // Only the first "# pack-refs with:" line is read for traits; other comment lines
                // are ignored.
                boolean parsedTraits = false;
                boolean fullyPeeled = false;
                for (line = br.readLine(); line != null; line = br.readLine()) {
                    if (!line.isEmpty()) {
                        if (line.charAt(0) == '#') {
                            final String traitLine = "# pack-refs with:";
                            if (!parsedTraits && line.startsWith(traitLine)) {
                                for (String trait : line.substring(traitLine.length()).trim().split(" ")) {
                                    if ("fully-peeled".equals(trait)) {
                                        fullyPeeled = true;
                                    } else if ("peeled".equals(trait)) {
                                        // plain "peeled" needs no handling
                                    } else if ("sorted".equals(trait)) {
                                        sorted = true;
                                    }
                                }
                                parsedTraits = true;
                            }
                        } else if (line.charAt(0) == '^') {
                            // A peel line with no ref before it cannot be attached, so it is kept
                            // as unparsable.
                            if (lastRef == null) {
                                invalidLines.add(line);

                                continue;
                            }
                            final ObjectId peeledId = resolver.parse(line.substring(1));
                            final ObjectRef ref = ObjectRef.create(lastRef.getName(), lastRef.getObjectId(), peeledId);

                            // Replaces the last list element, which is always lastRef because
                            // every ref added is also assigned to lastRef.
                            refs.set(refs.size() - 1, ref);
                          } else {
                            // A ref line is the id, one space, then the name running to the end of
                            // the line, so the split is at the first space.
                            final int spacePos = line.indexOf(' ');
                            if (spacePos < 0) {
                                invalidLines.add(line);

                                continue;
                            }

                            final ObjectId id1;
                            try {
                                id1 = resolver.parse(line.substring(0, spacePos));
                            } catch (RefException e) {
                                invalidLines.add(line);

                                continue;
                            }
                          // The fully-peeled header flag is passed to every ref line that follows
                          // it.
                          final ObjectRef ref = ObjectRef.create(line.substring(spacePos + 1, line.length()), id1, fullyPeeled);

                            // One name out of order, e.g. refs/tags/b followed by refs/heads/a,
                            // clears sorted even if the header claimed it, forcing the sort below.
                            if (lastRef != null && lastRef.getName().compareTo(ref.getName()) > 0) {
                                sorted = false;
                            }
                            refs.add(ref);
                            lastRef = ref;

                        }
                    }
                }
            }
            if (!sorted) {
                refs.sort(refOrder);
            }
        } catch (NoSuchFileException ignored) {
        } finally {
            // Runs even when the file is missing, in which case NoSuchFileException is swallowed
            // and the empty list is returned and logged with size 0.
            final long t1 = System.currentTimeMillis();
            if (log.isDebugEnabled()) {
                log.debug("Parsing " + refs.size() + " packed refs '" + path + "' took " + (t1 - t0) + "ms");
            }
        }
        return refs;
    }
}
