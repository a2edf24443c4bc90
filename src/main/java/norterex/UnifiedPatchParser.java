package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnifiedPatchParser extends AbstractPatchParser {
    private static final Logger LOG = LoggerFactory.getLogger("sc.patch.unified");
    private static final Pattern ESCAPE_PATTERN = Pattern.compile("\\\\(?:([0-7]{1,3})|([abtnvfr\"\\\\]))");
    private final boolean gitMode;

    public UnifiedPatchParser() {
        this(false);
    }

    public UnifiedPatchParser(boolean gitMode) {
        this.gitMode = gitMode;
    }

    protected @NotNull PatchHunk startHunk(FilePatch file, ApiPair ranges, int lineNumber) {
        PatchHunk hunk = new PatchHunk((HunkRange)ranges.first, (HunkRange)ranges.second);
        file.hunks.add(hunk);
        return hunk;
    }

    protected void addLine(PatchHunk hunk, DiffLine line, int lineNumber) {
        hunk.lines.add(line);
    }

    protected void markNoNewline(FilePatch file, int lineNumber) {
        file.endsWithNewline = false;
    }

    @Override
    protected boolean isStrict() {
        return this.gitMode;
    }

    @Override
    protected @Nullable FilePatch matchFileHeader(String oldName, String newName, String line3, String line4, int lineNumber) {
        String actualIndexOldName = this.extractIndexName(line3, line4);
        String newInfo;
        String filePath;
        if (actualIndexOldName != null) {
            filePath = actualIndexOldName;
            if (!newName.startsWith(actualIndexOldName)) {
                return null;
            }

            newInfo = newName.substring(actualIndexOldName.length()).trim();
        } else if (this.gitMode) {
            oldName = this.unquote(oldName);
            newName = this.unquote(newName);
            if (!"/dev/null".equals(oldName) && !"/dev/null".equals(newName)) {
                FilePatch filePatch = new FilePatch(newName, null, null);
                LOG.debug("Found file to patch " + filePatch.getPath() + ";oldInfo=" + filePatch.getOldInfo() + ";newInfo=" + filePatch.getNewInfo());
                return filePatch;
            }

            return null;
        } else {
            int index = newName.indexOf(32);
            if (index > -1) {
                filePath = newName.substring(0, index);
                newInfo = newName.substring(index).trim();
            } else {
                filePath = newName;
                newInfo = null;
            }
        }

        if (this.gitMode) {
            oldName = this.unquote(oldName);
        }

        if (oldName.startsWith(filePath) && (oldName.length() <= filePath.length() || oldName.charAt(filePath.length()) == ' ')) {
            String oldInfo = StringUtil.trimLeading(oldName.substring(filePath.length()));
            FilePatch filePatch = new FilePatch(filePath, oldInfo, newInfo);
            LOG.debug("Found file to patch " + filePatch.getPath() + ";oldInfo=" + filePatch.getOldInfo() + ";newInfo=" + filePatch.getNewInfo());
            return filePatch;
        } else {
            return null;
        }
    }

    public List parseAll(LineReader reader) throws IOException {
        List patches = new ArrayList();

        for(FilePatch patch = (FilePatch)this.parseNext(reader); patch != null; patch = (FilePatch)this.parseNext(reader)) {
            patches.add(patch);
            this.parseHunks(patch, reader);
        }

        return patches;
    }

    // decodes the C-style escapes of a quoted path and removes the quotes
    private String unquote(@NotNull String line) {
        if (line.length() <= 2) {
            return line;
        } else if (line.startsWith("\"") && line.endsWith("\"")) {
            Matcher m = ESCAPE_PATTERN.matcher(line);
            StringBuilder sb = new StringBuilder();

            while(m.find()) {
                String replacement;
                if (m.group(1) != null) {
                    int octal = Integer.parseInt(m.group(1), 8);
                    replacement = Character.toString((char)octal);
                } else {
                    switch(m.group(2).charAt(0)) {
                        case '"':
                            replacement = "\"";
                            break;
                        case '\\':
                            replacement = "\\";
                            break;
                        case 'a':
                            replacement = "\u0007";
                            break;
                        case 'b':
                            replacement = "\b";
                            break;
                        case 'f':
                            replacement = "\f";
                            break;
                        case 'n':
                            replacement = "\n";
                            break;
                        case 'r':
                            replacement = "\r";
                            break;
                        case 't':
                            replacement = "\t";
                            break;
                        case 'v':
                            replacement = "\u000b";
                            break;
                        default:
                            replacement = m.group();
                    }
                }

                m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }

            m.appendTail(sb);
            return sb.toString().substring(1, sb.length() - 1);
        } else {
            return line;
        }
    }

    private @Nullable String extractIndexName(String line3, String line4) {
        if (line3 != null && StringUtil.containsOnly(line3, '=')) {
            return line4 != null && line4.startsWith("Index:") ? StringUtil.trim(line4.substring("Index:".length())) : null;
        } else {
            return null;
        }
    }

    @Override
    protected void markNoNewline(Object file, int lineNumber) {
        this.markNoNewline((FilePatch)file, lineNumber);
    }

    @Override
    protected void addLine(Object hunk, DiffLine line, int lineNumber) {
        this.addLine((PatchHunk)hunk, line, lineNumber);
    }

    @Override
    protected @NotNull Object startHunk(Object file, ApiPair ranges, int lineNumber) {
        return this.startHunk((FilePatch)file, ranges, lineNumber);
    }
}
