/*
 * Parses unified-diff text into file and hunk objects, leaving the object types to subclasses
 * through four hooks. The caller alternates the two entry points: parseNext scans forward to the
 * next file header and returns the object matchFileHeader builds, then parseHunks reads that
 * file's hunks from the same reader. Each hunk header's old and new lengths are counted down line
 * by line, so a hunk ends exactly when both counts hit zero. A line after a hunk that is not
 * another hunk header is pushed back, so the next parseNext call sees it.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPatchParser {
    /**
     * Returns null to reject a "---"/"+++" pair; previousLine and previousLine2 are the two lines
     * read before the "---" line, or null if there were none.
     */
    protected abstract @Nullable Object matchFileHeader(String oldName, String newName, @Nullable String previousLine, @Nullable String previousLine2, int lineNumber) throws IOException;

    /**
     * The returned object is the one later passed as the hunk argument to addLine.
     */
    protected abstract @NotNull Object startHunk(Object file, ApiPair ranges, int lineNumber) throws IOException;

    protected abstract void addLine(Object hunk, DiffLine line, int lineNumber) throws IOException;

    protected abstract void markNoNewline(Object file, int lineNumber);

    protected AbstractPatchParser() {
    }

    /**
     * Defaults to the lenient header split in parseFileHeader; true strips each "---"/"+++" prefix
     * and one trailing tab instead.
     */
    protected boolean isStrict() {
        return false;
    }

    /**
     * Remembers the three most recent ordinary lines so that a "+++" line can be checked against
     * the "---" line before it and the two lines before that.
     */
    protected final @Nullable Object parseNext(@NotNull LineReader reader) throws IOException {
        String line = null;
        String previousLine2 = null;
        String previousLine3 = null;
        boolean inPreamble = false;

        String line2;
        while ((line2 = reader.readLine()) != null) {
            // lines enclosed in [[[ ... ]]] are skipped
            if (inPreamble) {
                if (line2.startsWith("]]]")) {
                    inPreamble = false;
                }
            } else if (line2.startsWith("[[[")) {
                inPreamble = true;
                // Clearing the history makes sure a header is never paired with lines from before
                // the skipped block.
                line = null;
                previousLine2 = null;
                previousLine3 = null;
            } else {
                Object filePatch = this.parseFileHeader(line2, line, previousLine2, previousLine3, reader.getLineNumber());
                if (filePatch != null) {
                    return filePatch;
                }

                previousLine3 = previousLine2;
                previousLine2 = line;
                line = line2;
            }
        }

        return null;
    }

    /**
     * Must be called right after parseNext returns this file, as the reader must be on the line
     * after the "+++" header; an empty first line means the file has no hunks.
     */
    protected final void parseHunks(@NotNull Object file, @NotNull LineReader reader) throws IOException {
        String line = this.readRequiredLine(reader);
        if (line.isEmpty()) {
            return;
        }

        ApiPair hunkHeader = this.parseHunkHeader(line);
        if (hunkHeader == null) {
            throw new PatchException("Chunk info expected", reader);
        }

        Object hunk = this.startHunk(file, hunkHeader, reader.getLineNumber());

        // Each pass consumes one hunk; hunkHeader is replaced at the end, so the counts below are
        // reread for every hunk.
        while (true) {
            int oldRemaining = ((HunkRange)hunkHeader.first).getLength();
            Assertions.assertTrue(oldRemaining >= 0);
            int newRemaining = ((HunkRange)hunkHeader.second).getLength();

            Assertions.assertTrue(newRemaining >= 0);
            // For example "@@ -3,2 +3,3 @@" with lines " a", "-b", "+c", "+d" goes old 2/new 3 to
            // 1/2, 0/2, 0/1, 0/0 and stops after four lines.
            while (oldRemaining > 0 || newRemaining > 0) {
                String chunkLine = this.readRequiredLine(reader);
                if ("\\ No newline at end of file".equals(chunkLine)) {
                    // The marker is stored as an AUXILIARY line and counts against neither length.
                    this.addLine(hunk, new DiffLine(LineType.AUXILIARY, chunkLine), reader.getLineNumber());
                } else {
                    DiffLine diffLine = this.parseLine(chunkLine);
                    if (diffLine == null) {
                        throw new PatchException("Line " + reader.getLineNumber() + ": Expected line starting with ' ', '+' or '-'", reader);
                    }

                    // An EQUAL line is in both old and new, so it lowers both counts; a surplus
                    // line on either side is an error.
                    if (diffLine.isInOld()) {
                        if (oldRemaining == 0) {
                            throw new PatchException("Line " + reader.getLineNumber() + ": Unexpected chunk line", reader);
                        }

                        --oldRemaining;
                    }

                    if (diffLine.isInNew()) {
                        if (newRemaining == 0) {
                            throw new PatchException("Line " + reader.getLineNumber() + ": Unexpected chunk line", reader);
                        }

                        --newRemaining;
                    }

                    this.addLine(hunk, diffLine, reader.getLineNumber());
                }
            }

            // Unlike lines inside a hunk, end of input here is a normal end of the file's hunks.
            String nextLine = reader.readLine();
            if (nextLine == null || nextLine.isEmpty()) {
                return;
            }

            // The marker after a hunk is not a hunk header either, so after setting the flag it is
            // pushed back below and this file's parsing ends.
            if ("\\ No newline at end of file".equals(nextLine)) {
                this.markNoNewline(file, reader.getLineNumber());
            }

            hunkHeader = this.parseHunkHeader(nextLine);
            if (hunkHeader != null) {
                hunk = this.startHunk(file, hunkHeader, reader.getLineNumber());
            }

            if (hunkHeader == null) {
                // the line does not belong to this file, leave it for the next one
                reader.pushBack();
                return;
            }
        }
    }

    /**
     * line is the current line, line2 the one before it, and line3 and line4 the two before that;
     * only a "+++ " line directly after a "--- " line can be a header.
     */
    private @Nullable Object parseFileHeader(String line, @Nullable String line2, @Nullable String line3, @Nullable String line4, int lineNumber) throws IOException {
        if (line.startsWith("+++ ")) {
            if (line2 != null && line2.startsWith("--- ")) {
                if (this.isStrict()) {
                    String newPath = stripTab(line.substring("+++ ".length()));
                    String existingPath = stripTab(line2.substring("--- ".length()));
                    return this.matchFileHeader(existingPath, newPath, line3, line4, lineNumber);
                } else {
                    // Tabs become spaces so the name and any trailing info split on a space; as
                    // the line begins with "+++ ", its first space is at index 3, and that same
                    // offset trims the 4-character "--- " prefix from the old line.
                    String normalizedNewLine = line.replace('\t', ' ');
                    String normalizedOldLine = line2.replace('\t', ' ');
                    int contentStartPos = normalizedNewLine.indexOf(32);
                    if (contentStartPos < 0) {
                        return null;
                    } else {
                        int oldEndPos = normalizedNewLine.indexOf(32);
                        if (oldEndPos < 0) {
                            return null;
                        } else {
                            String newName = normalizedNewLine.substring(contentStartPos).trim();
                            String oldName = normalizedOldLine.substring(oldEndPos).trim();
                            return this.matchFileHeader(oldName, newName, line3, line4, lineNumber);
                        }
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * For "@@ -10,4 +12,5 @@ foo" the old text is "10,4" and the new text "12,5"; anything after
     * the closing " @@" is ignored.
     */
    private @Nullable ApiPair parseHunkHeader(String line) {
        if (!line.startsWith("@@ -")) {
            return null;
        } else {
            int start = "@@ -".length();
            int indexOfNewRange = line.indexOf(" +", start);
            if (indexOfNewRange < 0) {
                return null;
            } else {
                int indexOfLastTrails = line.indexOf(" @@", indexOfNewRange);
                if (indexOfLastTrails < 0) {
                    return null;
                } else {
                    HunkRange oldRange = this.parseRange(line.substring(start, indexOfNewRange));
                    HunkRange newRange = this.parseRange(line.substring(indexOfNewRange + 2, indexOfLastTrails));
                    return oldRange != null && newRange != null ? new ApiPair(oldRange, newRange) : null;
                }
            }
        }
    }

    /**
     * A bare number means a one-line range, so "7" gives start 7 and length 1; "0,0" is accepted,
     * while a negative value, a leading comma or non-numeric text gives null.
     */
    private @Nullable HunkRange parseRange(String text) {
        int indexOfComma = text.indexOf(44);
        int indexOfValue;
        int length;
        if (indexOfComma == -1) {
            try {
                indexOfValue = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return null;
            }

            if (indexOfValue >= 0) {
                return new HunkRange(indexOfValue, 1);
            }
        }

        // A negative value with no comma reaches here with indexOfComma -1 and is rejected.
        if (indexOfComma < 1) {
            return null;
        } else {
            try {
                indexOfValue = Integer.parseInt(text.substring(0, indexOfComma));
                length = Integer.parseInt(text.substring(indexOfComma + 1));
            } catch (NumberFormatException e) {
                return null;
            }

            return indexOfValue >= 0 && length >= 0 ? new HunkRange(indexOfValue, length) : null;
        }
    }

    /**
     * The type comes from the first character and the text is the rest; an empty line or any other
     * first character gives null.
     */
    private @Nullable DiffLine parseLine(String line) {
        if (line.startsWith(" ")) {
            return new DiffLine(LineType.EQUAL, line.substring(1));
        } else if (line.startsWith("+")) {
            return new DiffLine(LineType.ADDED, line.substring(1));
        } else {
            return line.startsWith("-") ? new DiffLine(LineType.REMOVED, line.substring(1)) : null;
        }
    }

    /**
     * Used wherever a line must follow, so end of input there becomes a PatchException instead of
     * a null.
     */
    private String readRequiredLine(LineReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new PatchException("Unexpected end of file", reader);
        } else {
            return line;
        }
    }

    /**
     * Removes at most one trailing tab; other whitespace is kept.
     */
    private static String stripTab(String text) {
        if (text.endsWith("\t")) {
            text = text.substring(0, text.length() - 1);
        }

        return text;
    }
}
